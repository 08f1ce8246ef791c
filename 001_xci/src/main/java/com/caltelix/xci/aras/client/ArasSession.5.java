package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.service.file.PdmFileDownloadInput;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.AlgorithmForHash;
import com.caltelix.xci.settings.admin.Aras;
import com.caltelix.xci.settings.general.Aras.DocumentFileAttributes;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.xml.namespace.NamespaceContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArasSession implements IPdmLogoutSession, AutoCloseable {
	
	private static final Logger LOG = LogManager.getLogger(ArasSession.class);

	private final String				username;			/** Username */

	private final String				password;			/** Password */

	private final String				database;			/** Database */

	private final String				vault;				/** Vault */

	private final boolean				bUseAccessToken;    // fetch a fresh token before vault requests
	private String accessToken = null; //not final, due to eventually updating in session
	private String tokenType = null; //not final, due to eventually updating in session

	private String vaultServerUrl;

	@SuppressWarnings("deprecation")
	private static final NamespaceContext nsCtx = new SimpleNamespaceContext("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/"); /** NamespaceContext for XPath queries */

	/** Map storing queried versionable item <-> object id */
	private final Map<String, ArasItem> idItemMap = Collections.synchronizedMap(new HashMap<String, ArasItem>());

	private Map<String, String>  propertyLoadMap = new HashMap<>();

	private final List<String> handledFileNamesInSession = new ArrayList<>();

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * createItem
	 * 
	 * @param iterationType {@link String}
	 * @param attributeMap  {@link Map}
	 * @return {@link ArasItem}
	 */
	public ArasItem createItem(String iterationType, Map<String, Object> attributeMap) throws PdmException {
		String methodName = "ArasSession.createItem";
		Tasklogger.startFunction(methodName);
		LOG.debug("createItem start");
		try {
			LOG.debug("createItem [" + iterationType + "]");
			StringBuilder amlBuffer = new StringBuilder();
			// Each name in this list begins with a comma, so after the leading "id" it builds a
			// comma-separated select list; configured additions for the type must also begin with
			// a comma.
			String properties = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state";
			if (propertyLoadMap.containsKey(iterationType)) {
				properties += propertyLoadMap.get(iterationType);
			}
			if (iterationType.equals("CAD")) {
				properties += ",native_file,viewable_file,view_file,thumbnail";
			}
			if (iterationType.equals("Document")) {
				properties += ",thumbnail";
			}
			amlBuffer.append("<AML>");
			amlBuffer.append("<Item type='" + iterationType + "' action='add' select='id" + properties + "'>");
			// AML part for custom attributes. Example: <item_number>2</item_number>
			if (attributeMap != null && !attributeMap.isEmpty()) {
				for (String key : attributeMap.keySet()) {
					Object value = attributeMap.get(key);
					// Only String and ArasItem values are written; values of any other type are
					// dropped without notice. Keys go into element names unescaped, while values
					// are escaped.
					if (value instanceof String) {
						amlBuffer.append("<" + key + ">" + XmlUtil.escape((String) value) + "</" + key + ">");
					} else if (value instanceof ArasItem) {
						ArasItem item = (ArasItem) attributeMap.get(key);
						amlBuffer.append("<" + key + " type='" + item.type + "'>" + XmlUtil.escape(item.id) + "</" + key + ">");
					}
				}
			}
			amlBuffer.append("</Item>");
			amlBuffer.append("</AML>");
			Document result = callAML(amlBuffer.toString());
			checkResult(result, "get");
			NodeList nodeList = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
			// Only the first returned Item is used; an empty result is turned into an
			// ArasException rather than a null return.
			if (nodeList != null && nodeList.getLength() > 0) {
				Node itemNode = nodeList.item(0);
				ArasItem versionable = createArasVersionable(itemNode);
				return versionable;
			}
			throw new ArasException("failed to createItem [" + iterationType + "]");
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("createItem end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 *
	 * @param item     {@link ArasItem}
	 * @param revision {@link String}
	 * @return {@link ArasItem}
	 */
	public ArasItem reviseItem(ArasItem item, String revision) throws PdmException {
		String methodName = "ArasSession.reviseItem";
		Tasklogger.startFunction(methodName);
		LOG.debug("reviseItem start");
		try {
			LOG.debug("reviseItem [" + item + "][" + revision + "]");
			String iterationType = item.getType();
			StringBuilder amlBuffer = new StringBuilder();
			String properties = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state";
			
			if (propertyLoadMap.containsKey(iterationType)) {
				properties += propertyLoadMap.get(iterationType);
			}
			if (iterationType.equals("CAD")) {
				properties += ",native_file,viewable_file,view_file,thumbnail";
			}
			if (iterationType.equals("Document")) {
				properties += ",thumbnail";
			}
			amlBuffer.append("<AML>");
			amlBuffer.append("<Item type='" + iterationType + "' id='" + item.getUid() + "' action='version' select='id" + properties + "'>");
			amlBuffer.append("<major_rev>" + XmlUtil.escape(revision) + "</major_rev>");
			// get extra attributes for this action
			Map<String, String> attributeMap = getExtraAttributesForAction(item, "version");
			if ((attributeMap != null) && (!attributeMap.isEmpty())) {
				for (String key : attributeMap.keySet()) {
					// major_rev is already set from the revision argument, so an extra attribute
					// with that name, in any letter case, is ignored.
					if (!"major_rev".equalsIgnoreCase(key))
						amlBuffer.append("<" + key + ">" + XmlUtil.escape(attributeMap.get(key)) + "</" + key + ">");
				}
			}
			amlBuffer.append("</Item>");
			amlBuffer.append("</AML>");
			Document result = callAML(amlBuffer.toString());
			checkResult(result, "version");
			NodeList nodeList = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
			if (nodeList != null && nodeList.getLength() > 0) {
				Node itemNode = nodeList.item(0);
				ArasVersionable versionable = createArasVersionable(itemNode);
				String orgMajorRev = versionable.getMajorRev();
				LOG.debug("reviseItem check correct revision ["+orgMajorRev+"]["+revision+"]");
				// The server may give the new version a different major_rev than was asked for; in
				// that case it is written again, so the returned item carries the requested
				// revision.
				if (orgMajorRev != null && !orgMajorRev.equals(revision)) {
					LOG.debug("reviseItem set correct revision ["+revision+"]");
					setAttributeValues(versionable, new String[] { "major_rev" }, new String[] { revision });
				}
				return versionable;
			}
			throw new ArasException("failed to reviseItem [" + item + "][" + revision + "]");
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("reviseItem end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * download
	 * 
	 * @param fileItem      {@link ArasItem}
	 * @param exportDir     {@link File}
	 * @param downloadName  {@link String}
	 * @return {@link File}
	 */
	private File download(ArasItem fileItem, File exportDir, String downloadName) throws ArasException {
		String methodName = "ArasSession.download";
		Tasklogger.startFunction(methodName);
		LOG.debug("download start");
		try {
			// get fresh token
			if(bUseAccessToken)
				updateToken();

			String fileObid = fileItem.getUid();
			// Every query value is URL-encoded, so a file name holding "&", "=" or spaces cannot
			// split or add query parameters.
			String urlString = vaultServerUrl + "?dbName=" + URLEncoder.encode(database, StandardCharsets.UTF_8) + "&fileID=" + URLEncoder.encode(fileObid, StandardCharsets.UTF_8) + "&fileName=" + URLEncoder.encode(downloadName, StandardCharsets.UTF_8);
			LOG.debug("urlString [{}]", urlString);
			
			HttpGet httpGet = new HttpGet(urlString);
			try {
				//  send token... otherwise login-parms
				if(!StringUtil.isNullOrEmpty(accessToken)){
					httpGet.setHeader("Authorization", tokenType + " " + accessToken);
				}else {
					httpGet.addHeader("AUTHUSER", this.username);
					httpGet.addHeader("AUTHPASSWORD", hashString(this.password));
				}

				// send the HTTP Request
				Tasklogger.startArasFunction("ArasSession.download.do");
				// The response is closed by try-with-resources and the connection is released in
				// the finally below, so a failed status or a failed copy does not keep a pooled
				// connection.
				try (CloseableHttpResponse httpResponse = closeableHttpClient.execute(httpGet)) {
					Tasklogger.endArasFunction("ArasSession.download.do");
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity entity = httpResponse.getEntity();
						InputStream inputStream = entity.getContent();

						File newFile = new File(exportDir, downloadName);
						// Resolving both paths canonically turns a downloadName with "..", an
						// absolute path or a symlink into its real target, so a name that escapes
						// exportDir is rejected before any file is created.
						if (!newFile.getCanonicalFile().toPath().startsWith(exportDir.getCanonicalFile().toPath())) {
							throw new ArasException("invalid download file name: " + downloadName);
						}
						// download the file
						try (FileOutputStream outputStream = new FileOutputStream(newFile)) {
							IOUtils.copy(inputStream, outputStream);
						}
						// Consuming the entity after the copy drains whatever is left in the
						// stream, so the underlying connection can be reused.
						EntityUtils.consume(entity);
						return newFile;
					} else {
						throw new ArasException("failed to download aras file: " + fileItem);
					}
				}
			} finally {
				httpGet.releaseConnection();
			}
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("download end");
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * The hash algorithm is read from the settings on every call, so a change in the settings
	 * takes effect on the next request.
	 */
	private static String hashString(String toHash) throws ArasException {
		AlgorithmForHash algorithm = Settings.admin().getAras().getServer().getAlgorithmForHash();

		switch (algorithm) {
		case MD_5:
			return calcMD5(toHash);
		case SHA_256:
			return calcSHA256(toHash);
		default:
			throw new IncompatibleClassChangeError();
		}
	}

	private static String calcMD5(String toHash) throws ArasException{
		final String MD5 = "MD5";

		try {
			// Create MessageDigest object for MD5
			StringBuffer hexString = new StringBuffer();
			MessageDigest digest = MessageDigest.getInstance(MD5);
			// getBytes() uses the platform default charset, so a password with non-ASCII
			// characters can hash differently on machines with different defaults.
			byte[] input = toHash.getBytes();
			digest.update(input, 0, input.length);
			byte[] hash = digest.digest();

			// Create Hex String
			for (byte b : hash) {
				// Masking with 0xFF makes each byte non-negative, and %02x pads it to two digits;
				// for example byte -1 becomes "ff" and byte 10 becomes "0a". An MD5 digest always
				// gives 32 hex characters, SHA-256 gives 64.
				hexString.append(String.format("%02x", Integer.valueOf(0xFF & b)));
			}

			return hexString.toString();
		} catch (Exception e) {
			throw new ArasException("calcMD5: " + e.getMessage(), e);
		}
	}

	private static String calcSHA256(String toHash) throws ArasException{
		final String sha256 = "SHA-256";
		try {
			StringBuffer hexString = new StringBuffer();
			MessageDigest digest = MessageDigest.getInstance(sha256);
			byte[] input = toHash.getBytes();
			digest.update(input, 0, input.length);
			byte[] hash = digest.digest();

			for (byte b : hash) {
				hexString.append(String.format("%02x", Integer.valueOf(0xFF & b)));
			}

			return hexString.toString();
		} catch (Exception e) {
			throw new ArasException("calcSHA256: " + e.getMessage(), e);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * downloadFiles
	 * 
	 * @param exportDir          {@link String}
	 * @param soType             {@link int}
	 * @param downloadInputArray {@link PdmFileDownloadInput[]}
	 * @return {@link File[]}
	 */
	public File[] downloadFiles(String exportDir, int soType, PdmFileDownloadInput[] downloadInputArray) throws PdmException {
		String methodName = "ArasSession.downloadFiles";
		Tasklogger.startFunction(methodName);
		LOG.debug("downloadFiles start");
		boolean validationEnabled = false;
		if ((Settings.general().getConversion().getPdmExportValidation() != null) && (Settings.general().getConversion().getPdmExportValidation().isEnabled())) {
			validationEnabled = true;
		}
		try {
			File exportDirectory = new File(exportDir);
			if (!exportDirectory.exists() || !exportDirectory.isDirectory() || !exportDirectory.canWrite()) {
				throw new ArasException("cannot use export directory: " + exportDir);
			}
			// An empty or null input gives an empty array, but only after the export directory has
			// been checked, so a bad directory fails even when there is nothing to download.
			if (downloadInputArray == null || downloadInputArray.length == 0) {
				LOG.debug("no files to download");
				return new File[0];
			}
			// fileArray and errorArray share indexes with downloadInputArray, so entry i of each
			// belongs to input i.
			File[] fileArray = new File[downloadInputArray.length];
			Exception[] errorArray = new Exception[downloadInputArray.length];
			int iErrors = 0;
			for (int i = 0; i < downloadInputArray.length; i++) {
				fileArray[i] = null;
				errorArray[i] = null;
				PdmFileDownloadInput downloadInput = downloadInputArray[i];
				// An empty uid is always counted as an error, even when validation is off, because
				// there is nothing to look up.
				if (StringUtil.isNullOrEmpty(downloadInput.uid())) {
					fileArray[i] = null;
					errorArray[i] = new ArasException("Found empty fileObid");
					iErrors++;
					continue;
				}
				ArasItem fileItem = getModelObjectProxyForPrefType(downloadInput.uid(), "File");
				if (fileItem == null) {
					ArasException e = new ArasException("cannot find item for: " + downloadInput.uid());
					// With validation on, failures are collected per index and the loop goes on,
					// so one call reports all bad inputs together. With validation off, the first
					// failure is thrown at once and the rest are not tried.
					if (validationEnabled) {
						errorArray[i] = e;
						iErrors++;
						continue;
					} else {
						throw e;
					}
				}

				try {
					fileArray[i] = download(fileItem, exportDirectory, downloadInput.filename());
					if (fileArray[i] != null) {
						LOG.debug("successfully downloaded {}", fileArray[i].getAbsolutePath());
					}
				} catch (Exception e) {
					if (validationEnabled) {
						errorArray[i] = e;
						iErrors++;
					} else {
						throw e;
					}
				}
			}
			// Even one collected error discards the whole result: the caller gets a single
			// exception listing every message, never a partly filled array. Files already written
			// stay on disk.
			if (iErrors > 0) {
				String errorMessage = "download failed with " + iErrors + " errors.\n";
				for (Exception e : errorArray) {
					if (e != null) {
						errorMessage = errorMessage + "[" + e.getMessage() + "]\n";
					}
				}
				throw new ArasException(errorMessage);
			}
			return fileArray;
		} finally {
			LOG.debug("downloadFiles end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * uploadFile
	 * 
	 * @param modelObject       {@link ArasItem}
	 * @param attributeName     {@link String}
	 * @param uploadFile        {@link File}
	 * @return {@link ArasItem}
	 */
	public ArasItem uploadFile(ArasItem modelObject, String attributeName, File uploadFile) throws PdmException {
		String methodName = "ArasSession.uploadFile";
		Tasklogger.startFunction(methodName);
		LOG.debug("uploadFile start");
		try {
			// The file goes to the vault first, and only the returned File item is then linked to
			// the model object. If linking fails, the vault file stays uploaded.
			ArasItem fileReference = uploadFileToVault(uploadFile);
			handledFileNamesInSession.add(uploadFile.getName()); //remember file names handled in this session
			if (modelObject != null && fileReference != null) {
				// A "thumbnail" attribute always goes through setThumbnail and never through the
				// document file rules, even though "thumbnail" is in the default document file
				// list.
				if ("thumbnail".equals(attributeName)) {
					setThumbnail(modelObject, fileReference);
				} else {
					// For attributes outside the document file list, an earlier reference with the
					// same file name is removed before a new relationship is added, so the same
					// name is not linked twice.
					if (!getDocumentFileAttributes().contains(attributeName)) {
						removeFileReference(modelObject, attributeName, uploadFile.getName());
					}
					addFileToDocument(modelObject, attributeName, fileReference);
				}
			}
			return fileReference;
		} catch (ArasException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("uploadFile end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * addFileToDocument
	 * 
	 * @param modelObject       {@link ArasItem}
	 * @param attributeName     {@link String}
	 * @param fileReference     {@link ArasItem}
	 */
	private void addFileToDocument(ArasItem modelObject, String attributeName, ArasItem fileReference) throws PdmException {
		String methodName = "ArasSession.addFileToDocument";
		Tasklogger.startFunction(methodName);
		LOG.debug("addFileToDocument start");
		try {
			String modelObjectType = modelObject.getType();
			String viewRelship = "attached_file";
			// CAD keeps the default "attached_file"; only Document switches to "related_id", and
			// every other type also uses "attached_file".
			if ("CAD".equals(modelObjectType)) {
				viewRelship = "attached_file";
			} else if ("Document".equals(modelObjectType)) {
				viewRelship = "related_id";
			}
			List<String> documentFileAttributes = getDocumentFileAttributes();
			StringBuilder amlBuffer = new StringBuilder();
			amlBuffer.append("<AML>");
			amlBuffer.append("<Item type='" + modelObject.getType() + "' id='" + modelObject.getUid() + "' action='update'>");
			// get extra attributes for this action
			Map<String, String> attributeMap = getExtraAttributesForAction(modelObject, "update");
			if ((attributeMap != null) && (!attributeMap.isEmpty())) {
				for (String key : attributeMap.keySet()) {
					// The extra attribute with the same name as the file attribute is skipped,
					// because that element is written below with the File item and would otherwise
					// appear twice.
					if (StringUtil.isNullOrEmpty(key) || key.equalsIgnoreCase(attributeName)) {
						continue;
					}
					amlBuffer.append("<" + key + ">" + XmlUtil.escape(attributeMap.get(key)) + "</" + key + ">");
				}
			}
			// Document file attributes hold the File item directly as a property. Any other
			// attribute name is used as a relationship type, whose viewRelship property points at
			// the File.
			if (documentFileAttributes.contains(attributeName)) {
				amlBuffer.append("<" + attributeName + ">");
			} else {
				amlBuffer.append("<Relationships>");
				amlBuffer.append("<Item type='" + attributeName + "' action='add'>");
				amlBuffer.append("<" + viewRelship + ">");
			}
			amlBuffer.append("<Item type='" + fileReference.getType() + "' id='" + fileReference.getUid() + "' action='get'/>");
			if (documentFileAttributes.contains(attributeName)) {
				amlBuffer.append("</" + attributeName + ">");
			} else {
				amlBuffer.append("</" + viewRelship + ">");
				amlBuffer.append("</Item>");
				amlBuffer.append("</Relationships>");
			}
			amlBuffer.append("</Item>");
			amlBuffer.append("</AML>");
			Document result = callAML(amlBuffer.toString());
			checkResult(result, "addFileToDocument");
			// The cached item is updated only for property-style attributes; relationship links
			// leave the cache as it is.
			if (idItemMap.containsKey(modelObject.getUid())) {
				ArasItem orgModelObject = idItemMap.get(modelObject.getUid());
				if (orgModelObject != null && documentFileAttributes.contains(attributeName)) {
					orgModelObject.addProperty(attributeName, fileReference.getUid());
				}
			}
		} catch (ArasException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("addFileToDocument end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * uploadFileToVault
	 * 
	 * @param uploadFile       {@link File}
	 * @return {@link ArasItem}
	 */
	private ArasItem uploadFileToVault(File uploadFile) throws PdmException {
		String methodName = "ArasSession.uploadFileToVault";
		Tasklogger.startFunction(methodName);
		LOG.debug("uploadFileToVault start");
		try {
			// get fresh token
			if(bUseAccessToken)
				updateToken();

			if (uploadFile == null || !uploadFile.exists() || !uploadFile.canRead()) {
				throw new ArasException("File not valid: " + uploadFile);
			}
			String urlString = vaultServerUrl;
			// The new File item id is a random UUID with its dashes removed and upper-cased, which
			// gives 32 hex characters. The same id names the binary part below, so the server can
			// match the part to the item.
			String fileId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
			HttpPost httpPost = new HttpPost(urlString);
			//  token or USER, PW
			if(!StringUtil.isNullOrEmpty(accessToken)){
				httpPost.setHeader("Authorization", tokenType + " " + accessToken);
			}else {
				httpPost.setHeader("AUTHUSER", this.username);
				httpPost.setHeader("AUTHPASSWORD", hashString(this.password));
				// The database header is sent only on the user/password path; token requests leave
				// it out.
				httpPost.setHeader("DATABASE", database);
			}
			httpPost.setHeader("SOAPaction", "ApplyItem");
			StringBuilder amlBuffer = new StringBuilder();
			amlBuffer.append("<Item type='File' id='" + fileId + "' action='add'>");
			amlBuffer.append("<filename>" + XmlUtil.escape(uploadFile.getName()) + "</filename>");
			amlBuffer.append("<file_size>" + uploadFile.length() + "</file_size>");
			amlBuffer.append("<Relationships>");
			amlBuffer.append("<Item type='Located' action='add'>");
			amlBuffer.append("<related_id>");
			amlBuffer.append("<Item type='vault' action='get'>");
			amlBuffer.append("<name>" + vault + "</name>");
			amlBuffer.append("</Item>");
			amlBuffer.append("</related_id>");
			amlBuffer.append("</Item>");
			amlBuffer.append("</Relationships>");
			amlBuffer.append("</Item>");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// The AML for the File item is wrapped in a SOAP envelope and sent as the XMLDATA text
			// part, next to the file bytes in the same multipart request.
			builder.addTextBody("XMLDATA", getSOAPEnv(amlBuffer.toString()), ContentType.TEXT_XML.withCharset(StandardCharsets.UTF_8));
			// The part's file name is URL-encoded; a name such as "a b.txt" is sent as "a+b.txt",
			// while the <filename> element keeps the raw name XML-escaped.
			builder.addBinaryBody(fileId, uploadFile, ContentType.DEFAULT_BINARY.withCharset("UTF-8"), URLEncoder.encode(uploadFile.getName(), "UTF-8"));
			HttpEntity entity = builder.build();
			httpPost.setEntity(entity);

			// send the HTTP Request
			Tasklogger.startArasFunction("ArasSession.uploadFileToVault.do");
			try (CloseableHttpResponse httpResponse = closeableHttpClient.execute(httpPost)) {
				Tasklogger.endArasFunction("ArasSession.uploadFileToVault.do");
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					entity = httpResponse.getEntity();
					InputStream responseStream = entity.getContent();
					String returnString = IOUtils.toString(responseStream, StandardCharsets.UTF_8);
					LOG.debug("file upload result: " + returnString);
					Document result = XmlUtil.readXmlDocument(returnString);
					checkResult(result, "file upload");
					NodeList nodeList = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
					if (nodeList != null && nodeList.getLength() > 0) {
						Node itemNode = nodeList.item(0);
						ArasNonVersionable nonVersionable = createArasNonVersionable(itemNode);
						return nonVersionable;
					} else {
						throw new ArasException("file upload failed nodelist is empty");
					}
				} else {
					throw new ArasException("file upload failed with code " + statusCode);
				}
			}
		} catch (ArasException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("uploadFileToVault end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * getDocumentFileAttributes
	 * 
	 * @return {@link List}
	 */
	private List<String> getDocumentFileAttributes() {
		List<String> documentFileAttributes = null;
		DocumentFileAttributes attributes = null;
		if (Settings.general().getAras() != null) {
			attributes = Settings.general().getAras().getDocumentFileAttributes();
		}
		// A configured list is used only when it is non-empty; otherwise the five built-in names
		// apply. A new list is built on each call when the defaults apply.
		if (attributes != null && attributes.getAttributeName() != null && !attributes.getAttributeName().isEmpty()) {
			documentFileAttributes = attributes.getAttributeName();
		} else {
			// read default properties
			documentFileAttributes = new ArrayList<>();
			documentFileAttributes.add("native_file");
			documentFileAttributes.add("neutral_file");
			documentFileAttributes.add("viewable_file");
			documentFileAttributes.add("view_file");
			documentFileAttributes.add("thumbnail");
		}
		return documentFileAttributes;
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * getSOAPEnv
	 * 
	 * @param content String
	 * @return String
	 */
	private String getSOAPEnv(String content) {
		StringBuilder amlBuffer = new StringBuilder();
		amlBuffer.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		amlBuffer.append("<SOAP-ENV:Body>");
		amlBuffer.append("<AML>");
		amlBuffer.append(content);
		amlBuffer.append("</AML>");
		amlBuffer.append("</SOAP-ENV:Body>");
		amlBuffer.append("</SOAP-ENV:Envelope>");
		return amlBuffer.toString();
	}

}
