package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.convertertask.COMReconV5PostprocessingTask;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.service.file.PdmFileDownloadInput;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * postprocess V5 after part of COMRecon during conversion
 */
public class PostprocessV5Data {

	private static final Logger LOG = LogManager.getLogger(PostprocessV5Data.class);

	/**
	 * handle custom code: collect files of parts and add them to the metadata.xml for later use with the catsh update;
	 * writes a new postprocessing input file if file references were changed, otherwise copies the original file to it
	 *
	 * @param metadataXmlFile - the Xpdm xml file from Engineering Connection export
	 * @param context         - context containing pdmSession and config
	 * @return - the postprocessing input file for use with COMRecon
	 * @throws XciException if metadataXmlFile is null or the preparation fails
	 */
	public File prepareV5Postprocessing(File metadataXmlFile, OperationContext context) throws IOException, XciException {
		if(metadataXmlFile == null) {
			throw new XciException("metadataXmlFile is null in prepareV5Postprocessing");
		}
		// The output name is derived before the try block so it is known even when preparation
		// fails later.
		File outputFile = new File(COMReconV5PostprocessingTask.getPostprocessingInputFileName(metadataXmlFile));

		// Every failure inside, including IO errors, is logged and rethrown wrapped in an
		// XciException.
		try {
			boolean changed = false;
			// Referenced files are gathered next to the metadata file, so the file must have a
			// parent directory.
			File workDirectory = metadataXmlFile.getParentFile();
			if (workDirectory == null) {
				throw new XciException("cannot get work directory from [" + metadataXmlFile.getAbsolutePath() + "]");
			}
			XpdmXml xml = new XpdmXmlReader().read(metadataXmlFile);
			List<FileRef> fileRefs = xml.getAll(FileRef.class);
			if (fileRefs != null) {
				for (FileRef fileRef : fileRefs) {
					String fileName = fileRef.getFileName();
					File fileFile = new File(fileName);
					// References to files that do not exist on disk are left untouched.
					if (fileFile.exists()) {
						File parent = fileFile.getParentFile();
						if (parent == null) {
							// not relative path to be expected
							LOG.debug("Found existing file without parent [" + fileFile.getAbsolutePath() + "]");
						} else {
							// A file outside the work directory is copied in and the reference is
							// reduced to the bare name, so the rewritten metadata only refers to
							// files in the work directory. Files with the same name from different
							// directories overwrite each other there.
							if (!parent.equals(workDirectory)) {
								// just copy it to the workDirectory
								String fileNameOnly = fileFile.getName();
								FileUtils.copyFile(fileFile, new File(workDirectory, fileNameOnly));
								fileRef.setFileName(fileNameOnly);
								fileRef.setName(fileNameOnly);
								changed = true;
							}
						}
					}
				}
			}
			List<Rep3D> rep3Ds = xml.getAll(Rep3D.class);
			if(rep3Ds != null) {
				for (Rep3D rep3D : rep3Ds) {
					String pdmDocumentOid = rep3D.getUniqueId().getExternalId();
					String locationOfControl = rep3D.getUniqueId().getLocationOfControl();
					// Only Rep3D objects whose location of control is XPDM and that have no file
					// name get a file from PDM.
					if(locationOfControl != null && locationOfControl.equals("XPDM")) {
						// Rep3D with location of control defined in XPDM
						FileRef fileRef = rep3D.getFileRef();
						if (fileRef != null && fileRef.getName() != null && fileRef.getName().length() != 0) {
							// there is already a filename
							continue;
						} else {
							// there is no file name, add it as a file
							if (StringUtil.isNullOrEmpty(pdmDocumentOid)) {
								LOG.warn("Found no external ID for " + fileRef);
							} else {
								// Only the first document record found for the external ID is
								// used.
								Document.DocumentData data = context.getTransactionContext().getAdapter().getDocument().get(pdmDocumentOid)[0];
								if (data != null) {
									IPdmModelObject object = context.getPdmSession().getModelObjectProxy(data.pdmDocumentOBID);
									if (object != null) {
										// there is a pdm document corresponding to the external ID, search for a CATPart file
										IPdmModelObject[] filesList = PdmSystem.getInstance().getDocumentFiles(context.getPdmSession(), object, null);
										for (IPdmModelObject file : filesList) {
											if (PdmSystem.getInstance().isFileType(context.getPdmSession(), file)) {
												String originalFileName = PdmSystem.getInstance().getOriginalFileNameValue(context.getPdmSession(), file);
												// The suffix is compared case-insensitively, so
												// "A.CATPart" and "a.catpart" both match.
												if (originalFileName != null && originalFileName.toLowerCase().endsWith("catpart")) {
													// found a CATPart file: download it...
													File downloadedFiles[] = null;
													// A failed download is logged and the next file of
													// the document is tried.
													try {
														downloadedFiles = PdmSystem.getInstance()
																.downloadFiles(context.getPdmSession(), workDirectory.getAbsolutePath(), 1, new PdmFileDownloadInput[]{new PdmFileDownloadInput(file.getUid(), originalFileName)});
													} catch (PdmException e) {
														LOG.error("could not download file [" + rep3D + "] : " + e.getMessage());
													}
													// The download counts only if exactly one file came
													// back under the requested name; then the loop
													// stops, so at most one CATPart per Rep3D is added.
													if (downloadedFiles != null && downloadedFiles.length == 1 && downloadedFiles[0] != null && originalFileName.equals(downloadedFiles[0].getName())) {
														// ... and add the filename to the metadata.xml:
														FileRef newFileRef = xml.newFileRef();
														String format = XpdmXmlUtil.getFormatFromFileName(originalFileName);
														newFileRef.getFormat().setContent(format);
														newFileRef.setName(originalFileName);
														newFileRef.setFileName(originalFileName);
														rep3D.getXpdmXml().put(newFileRef);
														rep3D.setFileRef(newFileRef);
														LOG.debug("Added PDM file as File ref");
														changed = true;
														break;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// Same handling as for Rep3D above, but for Product objects and CATProduct files.
			List<Product> products = xml.getAll(Product.class);
			if(products != null) {
				for (Product product : products) {
					String pdmDocumentOid = product.getUniqueId().getExternalId();
					String locationOfControl = product.getUniqueId().getLocationOfControl();
					if(locationOfControl != null && locationOfControl.equals("XPDM")) {
						// Product with location of control defined in XPDM
						FileRef fileRef = product.getFileRef();
						if (fileRef != null && fileRef.getName() != null && fileRef.getName().length() != 0) {
							// there is already a filename
							continue;
						} else {
							// there is no file name, add it as a file
							if (StringUtil.isNullOrEmpty(pdmDocumentOid)) {
								LOG.warn("Found no external ID for " + fileRef);
							} else {
								Document.DocumentData data = context.getTransactionContext().getAdapter().getDocument().get(pdmDocumentOid)[0];
								if (data != null) {
									IPdmModelObject object = context.getPdmSession().getModelObjectProxy(data.pdmDocumentOBID);
									if (object != null) {
										// there is a pdm document corresponding to the external ID, search for a CATProduct file
										IPdmModelObject[] filesList = PdmSystem.getInstance().getDocumentFiles(context.getPdmSession(), object, null);
										for (IPdmModelObject file : filesList) {
											if (PdmSystem.getInstance().isFileType(context.getPdmSession(), file)) {
												String originalFileName = PdmSystem.getInstance().getOriginalFileNameValue(context.getPdmSession(), file);
												if (originalFileName != null && originalFileName.toLowerCase().endsWith("catproduct")) {
													// found a CATProduct file: download it...
													File downloadedFiles[] = null;
													try {
														downloadedFiles = PdmSystem.getInstance()
																.downloadFiles(context.getPdmSession(), workDirectory.getAbsolutePath(), 1, new PdmFileDownloadInput[]{new PdmFileDownloadInput(file.getUid(), originalFileName)});
													} catch (PdmException e) {
														LOG.error("could not download file [" + product + "] : " + e.getMessage());
													}
													if (downloadedFiles != null && downloadedFiles.length == 1 && downloadedFiles[0] != null && originalFileName.equals(downloadedFiles[0].getName())) {
														// ... and add the filename to the metadata.xml:
														FileRef newFileRef = xml.newFileRef();
														String format = XpdmXmlUtil.getFormatFromFileName(originalFileName);
														newFileRef.getFormat().setContent(format);
														newFileRef.setName(originalFileName);
														newFileRef.setFileName(originalFileName);
														product.getXpdmXml().put(newFileRef);
														product.setFileRef(newFileRef);
														LOG.debug("Added PDM file as File ref");
														changed = true;
														break;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// The output file is always produced: rewritten when a reference changed, otherwise an
			// unchanged copy of the input.
			if(changed) {
				LOG.debug("Writing new catUpdateInputFile ["+outputFile.getAbsolutePath()+"]");
				new XpdmXmlWriter2().write(xml, outputFile);
			} else {
				LOG.debug("Copy original to catUpdateInputFile ["+outputFile.getAbsolutePath()+"]");
				FileUtils.copyFile(metadataXmlFile, outputFile);
			}
		} catch (Exception e) {
			LOG.error("prepareV5Postprocessing failed", e);
			throw new XciException("prepareV5Postprocessing failed: "+e.getMessage(),e);
		}
		return outputFile;
	}

	/**
	 * read output of custom code processing step (if done) && merge the results into the final metadata.xml (overwrite)
	 *
	 * @param postProcessXmlFile - the metadata.xml file to merge new information back if COMRecon has been executed (!=null)
	 * @return - true if there are no errors
	 * @throws XciException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public boolean finishV5Postprocessing(File postProcessXmlFile, List<String> jobs) throws IOException, ParserConfigurationException, SAXException, XciException {
		if (postProcessXmlFile == null) {
			throw new XciException("postprocessXmlFile is null in finishV5Postprocessing");
		}
		if (postProcessXmlFile.getParentFile() == null) {
			throw new XciException("postprocessXmlFile parent Directory is null in finishV5Postprocessing");
		}
		File inputFile = new File(COMReconV5PostprocessingTask.getPostprocessingInputFileName(postProcessXmlFile));
		File outputFile = new File(COMReconV5PostprocessingTask.getPostprocessingOutputFileName(postProcessXmlFile.getParentFile()));
		// The prepared input file must exist; without it there is nothing to merge into.
		if (inputFile.canRead() == false) {
			throw new XciException("cannot read [" + inputFile.getAbsolutePath() + "] ");
		}
		// No output from the postprocessing step is not an error; the method returns true and
		// leaves the target file as it was.
		if (outputFile == null || outputFile.canRead() == false) {
			LOG.info("No postprocessing output found");
			return true;
		}
		XpdmXml xml = new XpdmXmlReader().read(inputFile);

		boolean modified = false;
		try (final BufferedReader br = new BufferedReader(new FileReader(outputFile))) {
			String line = br.readLine();
			while (null != line) {
				if (!StringUtil.isNullOrEmpty(line)) {
					// Each line has the form "partId|fileName", for example "P1|p1.CATPart". A
					// line starting with "|" or without "|" is skipped, and everything after the
					// first "|" is the file name.
					int first = line.indexOf("|");
					if (first > 0) {
						String partId = line.substring(0, first);
						String fileName = line.substring(first + 1);
						if (!StringUtil.isNullOrEmpty(partId) && !StringUtil.isNullOrEmpty(fileName)) {
							// the line is fine for cat update
							Product productOfPart = xml.get(Product.class, partId);
							// Lines naming an unknown product id are ignored; a later line for the
							// same product replaces the file reference set by an earlier one.
							if (productOfPart != null) {
								FileRef newFileRef = xml.newFileRef();
								String format = XpdmXmlUtil.getFormatFromFileName(fileName);
								newFileRef.getFormat().setContent(format);
								newFileRef.setName(fileName);
								newFileRef.setFileName(fileName);
								productOfPart.getXpdmXml().put(newFileRef);
								productOfPart.setFileRef(newFileRef);
								modified = true;
							}
						}
					}
				}
				line = br.readLine();
			}
		}

		if (modified) {
			new XpdmXmlWriter2().write(xml, postProcessXmlFile);
			// The archive copy is named "metadata.post.out.xml" in the same directory as the
			// target.
			File archivedMetadataXmlAfterPostprocess = new File(postProcessXmlFile.getParentFile(), "metadata.xml".substring(0, "metadata.xml".lastIndexOf(".")) + ".post.out.xml");
			// A failed archive copy is only logged, because the merged file has already been
			// written.
			try {
				Files.copy(postProcessXmlFile.toPath(), archivedMetadataXmlAfterPostprocess.toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after postprocess from [{}] to [{}]: {}",
						postProcessXmlFile.getAbsolutePath(), archivedMetadataXmlAfterPostprocess.getAbsolutePath(), e.getMessage());
			}
		} else {
			// Without any merged line the target is overwritten with the prepared input file.
			FileUtils.copyFile(inputFile, postProcessXmlFile);
		}
		// Always true on return; failures are reported by exceptions instead.
		return true;
	}
}
