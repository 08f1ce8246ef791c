/*
 * Adjusts the metadata XML of a preprocessing directory through two entry points that share the
 * type mapping loaded once by the constructor. prepareV5Preprocessing can first strip CATProduct
 * File elements, deleting their files and unlinking the products that reference them. It then
 * copies the metadata to the input file name supplied by COMReconV5PreprocessingTask.
 * finishV5Preprocessing rereads the metadata and applies three optional "id|value" text files in a
 * fixed order: new file references, type mappings, and no-appdata flags. The metadata is rewritten
 * and archived only when one of these steps changed it.
 */
package com.caltelix.xci.xtgw.txconversion;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.convertertask.COMReconV5PreprocessingTask;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PreprocessV5Data {

    private static final Logger LOG = LogManager.getLogger(PreprocessV5Data.class);

    /**
     * Holds one row of the type-mapping file: the mapping type to put on a product and whether
     * that product's parents need their TimeModified shifted.
     */
    private class V5MappingElement {
        private String mappingType;
        private boolean updateParent;

        V5MappingElement(String mappingType, String updateParent) {
            this.mappingType = mappingType;
            // Boolean.parseBoolean yields true only for "true" in any letter case, so an absent
            // attribute (read as an empty string) or any other text means false.
            this.updateParent = Boolean.parseBoolean(updateParent);
        }

        String getMappingType() {
            return this.mappingType;
        }

        boolean getUpdateParent() {
            return this.updateParent;
        }
    }

    private static final String V5_TYPE_MAPPING_XML = "v5typemapping.xml";
    private static final String V5_TYPE_MAPPING_TAG = "V5TMMapping";
    private static final String V5_TYPE_ATTRIBUTE_NAME = "v5Type";
    private static final String UPDATE_PARENT_ATTRIBUTE_NAME = "updateParent";
    private static final String MAPPING_TYPE_ATTRIBUTE_NAME = "mappingType";

    public static final String PREPROCESSING_CUSTOM_ATTR_XCI_NOAPPDATA = "TCI_NOAPPDATA";

    /**
     * Keyed by the v5Type attribute of each mapping element. It is filled only by the constructor
     * and read by finishV5Preprocessing; it stays empty when the mapping file is absent or
     * unreadable.
     */
    private Map<String, V5MappingElement> v5TypeMapping;

    /**
     * Loads v5TypeMapping from the mapping file in the settings home directory. A missing home
     * directory or file leaves the map empty, so no product type is changed later.
     */
    public PreprocessV5Data() {
        this.v5TypeMapping = new HashMap<>();
        String sHomeDirectory = Settings.getHomeDirectory();
        if (!StringUtil.isNullOrEmpty(sHomeDirectory)) {
            File fileV5MappingXml = new File(sHomeDirectory, V5_TYPE_MAPPING_XML);
            if (fileV5MappingXml != null
                    && fileV5MappingXml.exists()
                    && !fileV5MappingXml.isDirectory()
                    && fileV5MappingXml.canRead()) {
                try {
                    LOG.info("reading v5TypeMapping from [" + fileV5MappingXml.getAbsolutePath() + "]");
                    Document docV5TMapping = XmlUtil.readXmlDocument(fileV5MappingXml);
                    NodeList nodeList = docV5TMapping.getElementsByTagName(V5_TYPE_MAPPING_TAG);
                    // Every V5TMMapping element anywhere in the document is taken. If two elements
                    // share a v5Type, the later one replaces the earlier in the map.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node nodeElement = nodeList.item(i);
                        if (nodeElement instanceof Element) {
                            Element element = (Element) nodeElement;
                            // getAttribute returns an empty string for a missing attribute. An
                            // element without v5Type is therefore stored under the empty key, and
                            // one without mappingType is ignored later by the isNullOrEmpty check.
                            String v5TypeAttribute = element.getAttribute(V5_TYPE_ATTRIBUTE_NAME);
                            String mappingTypeAttribute = element.getAttribute(MAPPING_TYPE_ATTRIBUTE_NAME);
                            String updateParentAttribute = element.getAttribute(UPDATE_PARENT_ATTRIBUTE_NAME);
                            this.v5TypeMapping.put(v5TypeAttribute, new V5MappingElement(mappingTypeAttribute, updateParentAttribute));
                        }
                    }
                } catch (Exception e) {
                    // Only the message is logged and construction still succeeds. Entries read
                    // before the failure stay in the map.
                    LOG.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the input file for the preprocessing run and returns it. With bReduceInput the
     * metadata file itself is rewritten first, so the copy reflects the removal of CATProducts.
     */
    public File prepareV5Preprocessing(File preprocessDirectory, boolean bReduceInput) throws IOException, XciException {
        if (preprocessDirectory == null) {
            throw new XciException("preprocessDirectory is null in prepareV5Preprocessing");
        }

        File fileMetadata = new File(COMReconV5PreprocessingTask.getPreprocessingMetadataFileName(preprocessDirectory));
        File fileInput = new File(COMReconV5PreprocessingTask.getPreprocessingInputFileName(preprocessDirectory));

        if (bReduceInput) {
            //the CATProduct files are removed
            this.removeCATProducts(fileMetadata, preprocessDirectory);
        }
        // Overwrites any existing input file. The metadata file stays in place because
        // finishV5Preprocessing reads it again afterwards.
        FileUtils.copyFile(fileMetadata, fileInput);

        return fileInput;
    }

    /**
     * The three text files are processed in this order, and each later step sees the changes of
     * the earlier ones. A product that gets its FileRef from the new-files list can thus be
     * flagged by the products-simple list. Any file that cannot be read is skipped. Whenever no
     * exception is thrown the result is true, whether or not anything changed.
     */
    @SuppressWarnings("unchecked")
    public boolean finishV5Preprocessing(
            File preprocessDirectory,
            List<String> listChangedMetadataIds,
            Map<String, String> mapCatproductIdsAppdataIds) throws IOException, ParserConfigurationException, SAXException, XciException {
        if (preprocessDirectory == null) {
            throw new XciException("preprocessDirectory is null in finishV5Preprocessing");
        }

        File fileMetadata = new File(COMReconV5PreprocessingTask.getPreprocessingMetadataFileName(preprocessDirectory));
        File fileFilesNew = new File(COMReconV5PreprocessingTask.getPreprocessingFilesNewFileName(preprocessDirectory));
        File fileElecTypes = new File(COMReconV5PreprocessingTask.getPreprocessingElecTypesFileName(preprocessDirectory));
        File fileProductsSimple = new File(COMReconV5PreprocessingTask.getPreprocessingProductsSimpleFileName(preprocessDirectory));

        if (!fileMetadata.canRead()) {
            throw new XciException("cannot read [" + fileMetadata.getAbsolutePath() + "] ");
        }
        boolean bMetadataChanged = false;
        // All lookups below work on this in-memory model, which is written back only at the end
        // and only if bMetadataChanged is set.
        XpdmXml xml = new XpdmXmlReader().read(fileMetadata);

        if (fileFilesNew != null && fileFilesNew.canRead()) {
            try (BufferedReader br = new BufferedReader(new FileReader(fileFilesNew))) {
                String sLine = br.readLine();
                while (null != sLine) {
                    if (!StringUtil.isNullOrEmpty(sLine)) {
                        // Lines are split at the first pipe only, so "abc|a|b.CATPart" gives id
                        // "abc" and file name "a|b.CATPart". A line starting with a pipe (index 0)
                        // or without one (index -1) is skipped.
                        int iIndex = sLine.indexOf("|");
                        if (iIndex > 0) {
                            String sID = sLine.substring(0, iIndex);
                            String sFileName = sLine.substring(iIndex + 1);
                            if (!StringUtil.isNullOrEmpty(sID)
                                    && !StringUtil.isNullOrEmpty(sFileName)) {
                                //enrich the product with a file reference
                                Product product = xml.get(Product.class, sID);
                                if (product != null) {
                                    // A new FileRef is created and registered in the model for
                                    // every matching line. The format is derived from the file
                                    // name, and both name fields hold the file name as given. An
                                    // id that is not a Product is silently ignored.
                                    FileRef fileRef = xml.newFileRef();
                                    String sFormat = XpdmXmlUtil.getFormatFromFileName(sFileName);
                                    fileRef.getFormat().setContent(sFormat);
                                    fileRef.setName(sFileName);
                                    fileRef.setFileName(sFileName);
                                    product.getXpdmXml().put(fileRef);
                                    product.setFileRef(fileRef);
                                    bMetadataChanged = true;
                                }
                            }
                        }
                    }
                    sLine = br.readLine();
                }
            }
        }

        if (fileElecTypes != null && fileElecTypes.canRead()) {
            List<Product> listProductsToUpdate = new ArrayList<>();
            // The instance list is fetched once and reused for every updateParent lookup in the
            // loop below.
            List<ProductInst> listProductInst = (List<ProductInst>) (List<?>) xml.getAll(ProductInst.class);

            try (BufferedReader br = new BufferedReader(new FileReader(fileElecTypes))) {
                String sLine = br.readLine();
                while (null != sLine) {
                    if (!StringUtil.isNullOrEmpty(sLine)) {
                        int iIndex = sLine.indexOf("|");
                        if (iIndex > 0) {
                            //8a809c876c50d067016ca6312df01a70|V5_UserDatasetElectronicFloorPlan
                            String sInternalId = sLine.substring(0, iIndex);
                            String sV5Type = sLine.substring(iIndex + 1);
                            if (!StringUtil.isNullOrEmpty(sInternalId)
                                    && !StringUtil.isNullOrEmpty(sV5Type)) {
                                Product product = xml.get(Product.class, sInternalId);
                                if (product != null) {
                                    // Types without an entry in v5TypeMapping leave the product
                                    // unchanged. So does an entry whose mappingType is empty; in
                                    // that case updateParent is not evaluated at all.
                                    if (this.v5TypeMapping.containsKey(sV5Type)) {
                                        V5MappingElement map = this.v5TypeMapping.get(sV5Type);
                                        String sMappingType = map.getMappingType();
                                        if (!StringUtil.isNullOrEmpty(sMappingType)) {
                                            LOG.debug("Using [" + sMappingType + "] Type for ID [" + sInternalId + "]");
                                            product.setMappingType(sMappingType);
                                            bMetadataChanged = true;
                                            // The caller's map, when given, receives the product
                                            // id with its new mapping type. A repeated id keeps
                                            // the last type read.
                                            if (mapCatproductIdsAppdataIds != null) {
                                                mapCatproductIdsAppdataIds.put(sInternalId, sMappingType);
                                            }
                                            if (map.getUpdateParent()) {
                                                LOG.debug("Update Parent requested for [" + sInternalId + "]");
                                                // A parent is the Product named by getOwned on each
                                                // ProductInst whose getInstancing equals this id. A
                                                // product instanced in several parents collects each
                                                // of them.
                                                for (ProductInst productInst : listProductInst) {
                                                    String sInstancing = productInst.getInstancing();
                                                    if (!StringUtil.isNullOrEmpty(sInstancing) && sInstancing.equals(sInternalId)) {
                                                        String sOwned = productInst.getOwned();
                                                        if (!StringUtil.isNullOrEmpty(sOwned)) {
                                                            Product productParent = xml.get(Product.class, sOwned);
                                                            if (productParent != null) {
                                                                // contains keeps each parent at most once even when
                                                                // several mapped children point to it, so its time
                                                                // is shifted only once per call.
                                                                if (!listProductsToUpdate.contains(productParent)) {
                                                                    listProductsToUpdate.add(productParent);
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
                    }
                    sLine = br.readLine();
                }
            }
            //the collected parents get their TimeModified moved back by two seconds
            if (listProductsToUpdate.size() > 0) {
                LOG.debug("Update Parent started");
                DateUtil dateUtil = new DateUtil();
                for (Product product : listProductsToUpdate) {
                    String sTimeModified = product.getTimeModified();
                    if (!StringUtil.isNullOrEmpty(sTimeModified)) {
                        PdmNameValueSet pdmCustomAttributes = product.getCustomAttrs();
                        // The stored original value marks a parent as already shifted. A parent
                        // left from an earlier run is not moved back another two seconds, and the
                        // first original time is kept.
                        if (!pdmCustomAttributes.containsKey("XCI_OriginalTimeModified")) {
                            //parent will be updated, keep the original value
                            pdmCustomAttributes.set("XCI_OriginalTimeModified", sTimeModified);
                            //the new value is calculated from the original time
                            long lMillis = dateUtil.parseDate(sTimeModified).getTime() - 2000;
                            // makes -2s
                            Calendar cal = Calendar.getInstance();
                            // Example: a TimeModified that parses to 12:00:05 gives 12:00:03,
                            // which is formatted back as a UTC string and replaces the old value.
                            // Parents without a TimeModified are left untouched.
                            cal.setTimeInMillis(lMillis);
                            String newTimeModified = dateUtil.getUTCDateString(cal);
                            LOG.debug("Setting new Time (-2 second) [" + newTimeModified + "] for ID [" + product.getInternalId() + "]");
                            product.setTimeModified(newTimeModified);
                        } else {
                            LOG.debug("Skipping TimeModified change for ID [" + product.getInternalId() + "], change exists");
                        }
                    }
                }
                LOG.debug("Update Parent finished");
            }
        }

        // Lines have the same "id|file name" form as above. The product is flagged only if the
        // file name equals the last path component of its FileRef file name.
        if (fileProductsSimple != null && fileProductsSimple.canRead()) {
            try (BufferedReader br = new BufferedReader(new FileReader(fileProductsSimple))) {
                String sLine = br.readLine();
                while (null != sLine) {
                    if (!StringUtil.isNullOrEmpty(sLine)) {
                        int iIndex = sLine.indexOf("|");
                        if (iIndex > 0) {
                            String sID = sLine.substring(0, iIndex);
                            String sFileName = sLine.substring(iIndex + 1);
                            if (!StringUtil.isNullOrEmpty(sID)
                                    && !StringUtil.isNullOrEmpty(sFileName)) {
                                Product product = xml.get(Product.class, sID);
                                if (product != null) {
                                    FileRef fileRef = product.getFileRef();
                                    if (fileRef != null) {
                                        File fileFromProduct = new File(fileRef.getFileName());
                                        // Example: a FileRef file name "sub/a.CATPart" has getName
                                        // "a.CATPart", so a line "id|a.CATPart" matches but
                                        // "id|sub/a.CATPart" does not.
                                        if (sFileName.equals(fileFromProduct.getName())) {
                                            PdmNameValueSet pdmCustomAttributes = product.getCustomAttrs();
                                            pdmCustomAttributes.set(PREPROCESSING_CUSTOM_ATTR_XCI_NOAPPDATA, "TRUE");
                                            bMetadataChanged = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    sLine = br.readLine();
                }
            }
        }

        // Unchanged metadata is neither rewritten nor archived.
        if (bMetadataChanged) {
            XpdmXmlWriter2 xpdmXmlWriter2 = new XpdmXmlWriter2();
            xpdmXmlWriter2.write(xml, fileMetadata);

            String sMetadataFile = "metadata.xml";
            //define for the file name to archive metadata
            File fileMetadataOut;
            // The fixed name yields "metadata.pre.out.xml" next to the metadata file, replacing
            // any earlier copy.
            fileMetadataOut = new File(fileMetadata.getParent(), sMetadataFile.substring(0, sMetadataFile.lastIndexOf(".")) + ".pre.out.xml");
            try {
                Files.copy(fileMetadata.toPath(), fileMetadataOut.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOG.atError().withThrowable(e).log("failed to copy {} for archival after postprocessing from [{}] to [{}]: {}",
                        sMetadataFile, fileMetadata.getAbsolutePath(), fileMetadataOut.getAbsolutePath(), e.getMessage());
                //a failed copy is only logged
            }
        }

        // Reached after all three steps, even when the archive copy failed.
        return true;
    }

    /**
     * Rewrites metadataFile in place as a DOM document. It removes each File element whose Name
     * selects a CATProduct, deletes that file from preprocessDirectory, and unlinks the first
     * Product that references it. The file is left untouched when nothing matches.
     */
    private void removeCATProducts(
            File metadataFile,
            File preprocessDirectory) throws IOException, XciException {
        if (metadataFile == null) {
            throw new XciException("metadataFile is null in removeCATProducts");
        }
        if (preprocessDirectory == null) {
            throw new XciException("preprocessDirectory is null in removeCATProducts");
        }
        //get the factory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        //Using factory get an instance of document builder
        DocumentBuilder db = null;
        Document doc = null;
        try {
            //no external entities or DTDs are loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            //using db parse the xml string and get a document object
            db = dbf.newDocumentBuilder();
            doc = db.parse(metadataFile);
        } catch (SAXException | IOException | ParserConfigurationException exc) {
            throw new XciException("cannot parse metadataFile in removeCATProducts", exc);
        }

        if (doc == null) {
            throw new XciException("doc is null in removeCATProducts");
        }
        //get an XPathFactory
        XPathFactory xpathFactory = XPathFactory.newInstance();

        //using factory get an XPath object
        XPath xpath = xpathFactory.newXPath();

        //compile the expression
        String expression = null;
        XPathExpression expr = null;
        NodeList nlCATProductsName = null;
        try {
            // Selects the Name child of each top-level File whose text after the first
            // "CATProduct" is empty. "asm.CATProduct" matches, while "asm.CATProduct.bak" does
            // not.
            expression = "/XPDMXML/File[contains(Name,'CATProduct') and (substring-after(Name, 'CATProduct')='') ]/Name";
            expr = xpath.compile(expression);
            //process the result via a specified interface type.
            nlCATProductsName = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
        } catch (XPathExpressionException exc) {
            throw new XciException("evaluate xpath failed in removeCATProducts", exc);
        }
        Node nodeValue = null;

        int iFileNameCount = 0;
        int iLengthCATProducts = nlCATProductsName.getLength();
        // Returning here also skips the rewrite, so the file keeps its original formatting.
        if (iLengthCATProducts == 0) {
            //nothing found, do nothing
            return;
        }
        for (int i = 0; i < iLengthCATProducts; i++) {
            Node nodeFile = nlCATProductsName.item(i);
            if (nodeFile != null) {
                NodeList nodeListFilename = nodeFile.getChildNodes();
                if (nodeListFilename != null && nodeListFilename.getLength() > 0) {
                    String sFileRefName = nodeListFilename.item(0).getTextContent();
                    // The Name text is resolved relative to preprocessDirectory.
                    File fileCATPart = new File(FileUtil.makePath(preprocessDirectory.getAbsolutePath(), sFileRefName));
                    // The canonical check stops names with ".." or absolute paths from deleting
                    // files outside the preprocess directory. Such files are only logged, but
                    // their File element is still removed from the metadata below.
                    if (!isInsideDirectory(preprocessDirectory, fileCATPart)) {
                        LOG.error("file " + fileCATPart.getAbsolutePath() + " is not inside " + preprocessDirectory.getAbsolutePath() + ", not deleted");
                    } else if (fileCATPart.exists()) {
                        if (!fileCATPart.delete()) {
                            LOG.error("cannot delete " + fileCATPart.getAbsolutePath());
                        }
                    }
                }
                // The Name node's parent is the File element. It must carry an id attribute,
                // because that value links it to a product's FileRef.
                Node parent = nodeFile.getParentNode();
                String sFileElementId = parent.getAttributes().getNamedItem("id").getNodeValue();
                //remove the file from metadata.xml
                Node fileElement = parent.getParentNode();
                // The NodeList from the XPath evaluation still holds the remaining Name nodes, so
                // removing their File elements does not disturb the loop.
                fileElement.removeChild(parent);
                //find the product that has a reference to id
                XPath xpath2 = xpathFactory.newXPath();
                //the id is passed as a variable, not as part of the expression
                xpath2.setXPathVariableResolver(variableName -> sFileElementId);
                try {
                    expression = "/XPDMXML/ProductStructure/Product[FileRef = $fileId]/FileRef";
                    expr = xpath2.compile(expression);
                    //evaluate expression result on XML document
                    nodeValue = (Node) expr.evaluate(doc, XPathConstants.NODE);
                    if (nodeValue == null) {
                        continue;
                    }
                    Node parentValue = nodeValue.getParentNode();
                    //remove the reference
                    parentValue.removeChild(nodeValue);
                    nodeListFilename = parentValue.getChildNodes();
                    // With its FileRef gone, the product also loses the TimeModified and
                    // TimeCreated elements this loop meets among its children.
                    for (int k = 0; k < nodeListFilename.getLength(); k++) {
                        String sNodeName = nodeListFilename.item(k).getNodeName();
                        if (sNodeName.equals("TimeModified") ||
                                sNodeName.equals("TimeCreated")) {
                            parentValue.removeChild(nodeListFilename.item(k));
                        }
                    }
                } catch (XPathExpressionException exc) {
                    // A failed lookup affects only this file id. The File element removed above
                    // stays removed.
                    LOG.error("evaluate xpath for id failed in removeCATProducts");
                }
            }
        }

        //write the document back to metadataFile
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            transformer = transformerFactory.newTransformer();
            // Merges adjacent text nodes before the document is serialized back over the original
            // metadata file with indentation.
            doc.normalize();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(metadataFile);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, result);

        } catch (TransformerException exc) {

            throw new XciException("write metadata.xml failed in removeCATProducts", exc);
        }
    }

    /**
     * True only when the canonical path of file lies strictly below directory. Canonical paths
     * resolve "..", "." and symbolic links, and they throw IOException when the paths cannot be
     * resolved.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String sBase = directory.getCanonicalPath();
        String sPath = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/work/pre2/x" from matching the base
        // "/work/pre". It also means the directory itself is not counted as inside.
        String sPrefix = sBase.endsWith(File.separator) ? sBase : sBase + File.separator;
        return sPath.startsWith(sPrefix);
    }
}
