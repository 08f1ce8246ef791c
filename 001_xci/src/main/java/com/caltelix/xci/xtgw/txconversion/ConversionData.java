package com.caltelix.xci.xtgw.txconversion;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.configuration.FileConversionCommandDefinition;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.FileConverterBase;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.xpdmxml.XmlValidator;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Builds and consumes the control file that lists the file conversions of one conversion
 * directory. prepareConversion writes "source|target" lines, and finishConversion applies them to
 * metadata.xml.
 */
public class ConversionData {
    /** log4j instance */
    private static final Logger LOG = LogManager.getLogger(ConversionData.class);

    /**
     * Prepares a transaction by writing the file reference names to a separate file.
     * 
     * @param conversionDirectory
     *            directory that contains the prepared conversion data
     * @return file that contains the list of file reference names to handle
     * @throws IOException
     *             if a file cannot be read or written
     * @throws ConversionDataException
     *             if the metadata file cannot be read or the preprocessing output file cannot be deleted
     * @throws ParserConfigurationException
     *             if metadata.xml cannot be parsed
     * @throws SAXException
     *             if metadata.xml cannot be parsed
     */
    public static File prepareConversion(final File conversionDirectory)
            throws IOException, ConversionDataException, ParserConfigurationException, SAXException {
        // check parameter
        if (conversionDirectory == null) {
            throw new ConversionDataException("conversionDirectory is null in prepareV5Preprocessing");
        }

        final File metadataFile = new File(FileConverterBase.getConversionMetadataFileName(conversionDirectory));

        if (!metadataFile.canRead()) {
            throw new ConversionDataException("cannot read [" + metadataFile.getAbsolutePath() + "] ");
        }

        final XpdmXmlReader xpdmXmlReader = new XpdmXmlReader();
        // The metadata file is parsed before any conversion settings are read, so an unreadable or
        // invalid metadata.xml fails even when conversion is disabled.
        final XpdmXml xpdmXml = xpdmXmlReader.read(new FileInputStream(metadataFile));

        // check files from metadata.xml file
        final List<FileRef> fileRefs = xpdmXml.getAll(FileRef.class);
        final List<String> convertedFiles = new ArrayList<String>();
        if (fileRefs != null) {
            final Conversion.FileConversion fileConversion = Settings.get() 
                    .getConversion().getFileConversion();
            if (fileConversion != null && (fileConversion.isEnabled())) {
                final List<String> inputFormats = new ArrayList<String>();
                final List<String> outputFormats = new ArrayList<String>();
                // With usecs set, formats are collected from every configured command. Otherwise
                // only the single-file conversion command is used.
                if (fileConversion.isUsecs()) {
                    final List<Conversion.FileConversion.FileConversionCommand> commands = fileConversion.getFileConversionCommand();
                    if (commands != null && !commands.isEmpty()) {
                        for (com.caltelix.xci.configuration.Conversion.FileConversion.FileConversionCommand fcc : commands) {
                            if (fcc != null) {
                                final List<FileConversionCommandDefinition> cmdDefs = fcc.getConversionCommand();
                                putCommandsToFormats(cmdDefs, inputFormats, outputFormats);
                            }
                        }
                    }
                } else { // single file conversion
                    final Conversion.FileConversion.SingleFileConversionCommand sfcc = fileConversion.getSingleFileConversionCommand();
                    if (sfcc != null) {
                        putCommandsToFormats(sfcc.getConversionCommand(), inputFormats, outputFormats);
                    }
                }
                // inputFormats and outputFormats are parallel lists filled together by
                // putCommandsToFormats, so index j pairs an input format with its output.
                if (inputFormats != null && !inputFormats.isEmpty()) {
                    for (FileRef fileRef : fileRefs) {
                        // File references that belong to a document are never listed for
                        // conversion.
                        if (!isReferencedByDocument(xpdmXml, fileRef)) {
                            final String format = fileRef.getFormat().getContent();
                            // A format listed several times, which onlyconvert allows, gives one
                            // line per match for the same file.
                            for (int j = 0; j < inputFormats.size(); j++) {
                                if (j < outputFormats.size()) {
                                    String currentFormat = inputFormats.get(j);
                                    if (currentFormat != null && currentFormat.equals(format)) {
                                        String originalFile = fileRef.getFileName();
                                        // The target name appends the output format to the full
                                        // original name. For example, part.stp with output jt
                                        // becomes part.stp.jt.
                                        String convertedFile = originalFile + "." + outputFormats.get(j);
                                        convertedFiles.add(originalFile + "|" + convertedFile);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        final File outputFileName = new File(FileConverterBase.getConversionControlFileName(conversionDirectory));
        // An old control file is removed first so stale entries cannot reach finishConversion. If
        // it cannot be deleted, the method aborts.
        if (outputFileName.exists() && !outputFileName.delete()) {
            throw new ConversionDataException("cannot remove [" + outputFileName.getAbsolutePath() + "] ");
        }
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(outputFileName));
            // An empty list still writes one newline, so the control file always exists after
            // preparation. finishConversion skips blank lines.
            if (convertedFiles.isEmpty()) {
                writer.write("\n");
            } else {
                for (String fileName : convertedFiles) {
                    writer.write(fileName + "\n");
                }
            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return outputFileName;
    }

    /**
     * Collects the input and output formats of the given conversion command definitions. An input format is added
     * only once unless the definition has the onlyconvert flag set.
     * 
     * @param commands
     *            conversion command definitions
     * @param inputFormats
     *            list the input formats are added to
     * @param outputFormats
     *            list the matching output formats are added to
     */
    private static void putCommandsToFormats(List<FileConversionCommandDefinition> commands, List<String> inputFormats,
            List<String> outputFormats) {
        if (commands != null && !commands.isEmpty()) {
            for (FileConversionCommandDefinition cmdDef : commands) {
                String inFmt = cmdDef.getInputtype();
                String outFmt = cmdDef.getOutputtype();
                if (!StringUtil.isNullOrEmpty(inFmt)) {
                    // An input format already listed is added again only for onlyconvert
                    // definitions. Without that flag, the first definition of a format wins.
                    if (!inputFormats.contains(inFmt) || cmdDef.isOnlyconvert()) {
                        inputFormats.add(inFmt);
                        // The output format is added even when it is null or empty, keeping both
                        // lists aligned by index.
                        outputFormats.add(outFmt);
                    }
                }
            }
        }
    }

    /**
     * Checks whether a file reference is referenced by a document.
     * 
     * @param xpdmXml
     *            export
     * @param fileRef
     *            file reference
     * @return true, iff the file is referenced by a document
     */
    private static boolean isReferencedByDocument(XpdmXml xpdmXml, FileRef fileRef) {
        if (xpdmXml != null && fileRef != null) {
            // Throws when the export has no multi-structure, because getMultiStructure() is
            // dereferenced without a check.
            return null != xpdmXml.getMultiStructure().getDocumentWithFileReference(fileRef.getInternalId());
        } else {
            return false;
        }
    }

    /**
     * Finishes a conversion transaction by updating the metadata.xml file correspondingly.
     * 
     * @param conversionDirectory
     *            directory that contains the prepared conversion data
     * @param listOfFiles
     *            not used
     * @param onlyConvert
     *            onlyConvert flags per conversion, keyed by "source extension|target extension"
     * @return always true
     * 
     * @throws IOException
     *             if a file cannot be read or written
     * @throws ParserConfigurationException
     *             if metadata.xml cannot be parsed
     * @throws SAXException
     *             if metadata.xml cannot be parsed
     * @throws ConversionDataException
     *             if the metadata file cannot be read or the updated metadata file fails validation
     */
    public static boolean finishConversion(final File conversionDirectory, final List<String> listOfFiles,
            final Map<String, Boolean> onlyConvert)
                throws IOException, ParserConfigurationException, SAXException, ConversionDataException {

        // check parameter
        if (conversionDirectory == null) {
            throw new ConversionDataException("conversionDirectory is null in finishConversion");
        }

        final File metadataFile = new File(FileConverterBase.getConversionMetadataFileName(conversionDirectory));

        final File preprocessingOut =
                new File(FileConverterBase.getConversionControlFileName(conversionDirectory));

        BufferedReader reader = null;

        try {
            if (!metadataFile.canRead()) {
                throw new ConversionDataException("cannot read [" + metadataFile.getAbsolutePath() + "] ");
            }
            // A missing control file is not an error. The method returns true and leaves
            // metadata.xml unchanged.
            if (preprocessingOut == null || !preprocessingOut.canRead()) {
                LOG.info("No conversion output found");
                return true;
            }

            final XpdmXmlReader xpdmXmlReader = new XpdmXmlReader();
            final XpdmXml xpdmXml = xpdmXmlReader.read(new FileInputStream(metadataFile));

            reader = new BufferedReader(new FileReader(preprocessingOut));

            boolean anythingChanged = false;

            // get file reference names
            String line = reader.readLine();
            while (null != line) {
                line = line.trim();
                if (!StringUtil.isNullOrEmpty(line)) {
                    final int separatorPos = line.indexOf('|');
                    // A separator at position 0 means an empty source name, and such lines are
                    // skipped like lines with no separator.
                    if (separatorPos > 0) {
                        final String sourceFileName = line.substring(0, separatorPos);
                        final String targetFileName = line.substring(separatorPos + 1);

                        if (!StringUtil.isNullOrEmpty(sourceFileName) && !StringUtil.isNullOrEmpty(targetFileName)) {
                            // The onlyConvert key is built from the two extensions. For example,
                            // part.stp|part.stp.jt gives the key stp|jt.
                            final String record = FileUtil.getExtensionFromFileName(sourceFileName) + "|" + FileUtil.getExtensionFromFileName(targetFileName);
                            // With onlyConvert set, the file is converted but its reference in
                            // metadata.xml keeps the original name and format.
                            if (onlyConvert.containsKey(record) && onlyConvert.get(record)) {
                                LOG.debug("skipping file section Update, onlyConvert flag is set for " + record);
                                LOG.debug(sourceFileName + " converted to " + targetFileName);
                            } else {
                                for (FileRef fileRef : xpdmXml.getAll(FileRef.class)) {
                                    //just in case there are multiples of the same file, change them all.
                                    if (fileRef.getFileName().equals(sourceFileName)) {
                                        // update reference name
                                        fileRef.setFileName(targetFileName);
                                        // update format
                                        fileRef.getFormat().setGeometryType(null);
                                        // The geometry type is cleared and the format is
                                        // recomputed from the new file name, so the reference
                                        // describes the converted file.
                                        String validFileExt = XpdmXmlUtil.getFormatFromFileName(targetFileName);
                                        fileRef.getFormat().setContent(validFileExt);
                                        anythingChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
                line = reader.readLine();
            }
            // metadata.xml is rewritten, copied and validated only when at least one reference
            // changed.
            if (anythingChanged) {
                // update metadata.xml
                final XpdmXmlWriter2 xpdmWriter = new XpdmXmlWriter2();
                xpdmWriter.write(xpdmXml, metadataFile);

                // The copy goes next to metadata.xml as metadata.conv.out.xml.
                File metadataCopy = new File(metadataFile.getParent(), "metadata.xml".substring(0, "metadata.xml".lastIndexOf(".")) + ".conv.out.xml");
                // A failed copy is only logged and does not stop the conversion.
                try {
                    Files.copy(metadataFile.toPath(), metadataCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    LOG.atError().withThrowable(e)
                    .log("failed to copy metadata.xml for archival after XPDM export from [{}] to [{}]: {}", metadataFile.getAbsolutePath(), metadataCopy.getAbsolutePath(), e.getMessage());
                }

                // validate updated metadata
                if (!XmlValidator.validateXPDMXML(metadataFile)) {
                    throw new ConversionDataException("validation failed for '" + metadataFile.getAbsolutePath() + "'");
                }
            }
            return true;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Object of this type are thrown by ConversionData to indicate application-specific problems.
     */
    private static class ConversionDataException extends XciException {
        /** serialVersionUID */
        private static final long serialVersionUID = 1245429932092139688L;

        /**
         * Constructor.
         * 
         * @param message
         *            attached message
         */
        public ConversionDataException(final String message) {
            super(message);
        }
    }
}
