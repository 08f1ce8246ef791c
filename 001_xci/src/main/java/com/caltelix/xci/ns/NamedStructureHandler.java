/*
 * Builds a product tree, writes it as an XML file in the configured persistent directory, and
 * records that file in the service database. storeSavedNamedStructure either reads an earlier
 * saved ".ns" object for a key part number or builds the tree from the first ProductStructure
 * element of a PDM document, then passes the tree to storeNamedStructure. storeNamedStructure
 * writes partNumber_context.xml through the recursive writeProduct and writeChildren pair, then
 * registers part number, context and file name. Each file path is checked with isInsideDir before
 * it is used.
 */
package com.caltelix.xci.ns;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NamedStructureHandler {
	private static final Logger LOG = LogManager.getLogger(NamedStructureHandler.class);
	
	public static final String XCI_NAMED_STRUCTURE_TAG = "XCINamedStructure";
	
	/**
	 * Read once per handler instance; the persistent directory itself is looked up again on each
	 * store call.
	 */
	private final XCISettings xciSettings = Settings.get();
	
	/** Named Structure ENCODING */
	private static final String NS_ENCODING = "UTF-8";
	
	/**
	 * Returns true both for a null root (nothing is written) and after a successful write;
	 * database errors are only logged and do not change the result, while directory or path
	 * problems throw IOException.
	 */
	public boolean storeNamedStructure(NamedStructureProductObject root, String context) throws IOException {
		boolean ret = false;
		if (root != null) {
			// filename
			String persistentDir = this.xciSettings.getConversion().getPersistentDir();
			File persistentDirFile = new File(persistentDir);
			if (!persistentDirFile.exists()) {
				persistentDirFile.mkdir();
			} else if (!persistentDirFile.isDirectory()) {
				throw new IOException("persistent directory not valid - can not save named structure");
			}
			
			String pn = root.getPartNumber();
			// Example: part number "A100" with context "prod" gives "A100_prod.xml"; a null
			// context is concatenated as the text "null".
			String filename = pn + "_" + context + ".xml";
			String filenameanme = FileUtil.makePath(persistentDir, filename);
			File xmlfile = new File(filenameanme);
			// Part number and context are inserted into the path unchecked, so a value such as
			// "../x" could otherwise place the file outside the persistent directory.
			if (!isInsideDir(persistentDirFile, xmlfile)) {
				throw new IOException("named structure file name not valid - can not save named structure");
			}
			if (xmlfile.exists()) {
				// we override an existing file
				xmlfile.delete();
			}
			this.writeProduct(root, xmlfile);
			
			//add 2DB
			try{
				// Only the bare file name is stored, so the database entry is relative to the
				// persistent directory.
				TransactionContext serviceTransContext = DBServiceConnection.getInstance().getServiceTransactionContext();
				if(serviceTransContext != null){
					serviceTransContext.getAdapter().getNamedStructure().storeNamedStructure(pn, context, filename) ;
				}else{
					LOG.error("Failed to retrieve service database connection");
				}
			} catch (DBException e) {
				ExceptionFormater.logException(LOG, e);
			} finally {
				// Runs even when no context was returned or storing failed, so the service context
				// is released on every path; exceptions other than DBException still propagate
				// after this release.
				DBServiceConnection.getInstance().releaseServiceTransactionContext();
			}
			ret = true;
		} else {
			// nothing to store
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * A null or empty keyPn skips the saved lookup. With keyPn "A100" the file "A100.ns" is read
	 * and then deleted, so a second call with the same key falls back to the PDM document; if that
	 * yields no root, nothing is written and true is returned.
	 */
	public boolean storeSavedNamedStructure(String keyPn, String context, Document pdmProductStructure) throws Exception {
		NamedStructureProductObject root = null;

		String persistentDir = this.xciSettings.getConversion().getPersistentDir();

		if (!StringUtil.isNullOrEmpty(keyPn)) {
			// check, if there is a previously saved Named Structure
			String nsFileName = keyPn + ".ns";
			String nsFilePath = FileUtil.makePath(persistentDir, nsFileName);
			File nsFile = new File(nsFilePath);
			if (!isInsideDir(new File(persistentDir), nsFile)) {
				throw new IOException("named structure file name not valid - can not read saved named structure");
			}
			if (nsFile.exists()) {
				// we read the saved Named Structure object
				root = NamedStructureProductObject.read(nsFile.getAbsolutePath());
				
				// delete saved Named Structure
				nsFile.delete();
			}
		}
		
		if (root == null) {
			root = this.createTreeFromProductStructure(pdmProductStructure);
		}
		
		return this.storeNamedStructure(root, context);		
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparison; Path.startsWith matches
	 * whole name elements, so "/data/ns2/x" is not inside "/data/ns". A name that resolves to the
	 * directory itself is rejected.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		File base = dir.getCanonicalFile();
		File target = file.getCanonicalFile();
		return !target.equals(base) && target.toPath().startsWith(base.toPath());
	}
	
	/**
	 * Works in two passes: every Product is first mapped from its id attribute to an object, then
	 * each ProductInst links its Owned product to its Instancing product, so instances may
	 * reference products in any order. An unknown Owned reference leaves the instance unattached;
	 * an unknown Instancing reference gives a null child that writeChildren later skips. Returns
	 * null when there is no ProductStructure or rootRefs matches no product id.
	 */
	private NamedStructureProductObject createTreeFromProductStructure(Document pdmProductStructure) {
		NamedStructureProductObject root = null;
		
		NodeList productStructNodes = pdmProductStructure.getElementsByTagName("ProductStructure");
		if (productStructNodes != null && productStructNodes.getLength() > 0) {
			if (productStructNodes.getLength() > 0) {
				if (productStructNodes.getLength() > 1) {
					LOG.warn(productStructNodes.getLength() + " ProductStructure nodes! Will only process first node.");
				}
			
				// getElementsByTagName searches all descendants, so this is the first
				// ProductStructure in document order, wherever it is nested.
				Node productStructNode = productStructNodes.item(0);
				
				// RefId to ObjectNode
				Map<String, NamedStructureProductObject> productObjects = new HashMap<String, NamedStructureProductObject>();
				Map<String, NamedStructureProductInstObject> instObjects = new HashMap<String, NamedStructureProductInstObject>();
				
				// root id
				String rootId = null;
				
				//get rootRefs attribute, which indicates rootProduct
				rootId = XmlUtil.getAttributeFromNode(productStructNode, "rootRefs");
				LOG.debug("found root refs [" + rootId + "]");
				//get Products
				Node[] productNodes = XmlUtil.getTypedChildren(productStructNode, "Product");
				if (productNodes != null) {
					for (Node productNode : productNodes) {
						String refId = XmlUtil.getAttributeFromNode(productNode, "id");
						String partNumber = XmlUtil.getSimpleNodeValue(productNode, "ID");
						NamedStructureProductObject nspo = new NamedStructureProductObject(partNumber);
						productObjects.put(refId, nspo);
						
						String revIdx = XmlUtil.getSimpleNodeValue(productNode, "RevisionIndex");
						nspo.setRevisionIndex(revIdx);
					}
				}
				Node[] productInstNodes = XmlUtil.getTypedChildren(productStructNode, "ProductInst");
				if (productInstNodes != null) {
					for (Node productInstNode : productInstNodes) {
						String refId = XmlUtil.getAttributeFromNode(productInstNode, "id");
						String instanceName = XmlUtil.getSimpleNodeValue(productInstNode, "ID");
						String ownerRef = XmlUtil.getSimpleNodeValue(productInstNode, "Owned");
						String instancingRef = XmlUtil.getSimpleNodeValue(productInstNode, "Instancing");
						
						NamedStructureProductObject owner = productObjects.get(ownerRef);
						NamedStructureProductObject instancing = productObjects.get(instancingRef);
						NamedStructureProductInstObject nspio = new NamedStructureProductInstObject(instanceName, instancing);
						instObjects.put(refId, nspio);
						
						// add ProductInst to Product child list
						if (owner != null) {
							owner.addChild(nspio);
						}
					}
				}
				
				if (rootId != null) {
					// The whole rootRefs value is used as one lookup key.
					root = productObjects.get(rootId);
				}
			}
		} else {
			LOG.info("no ProductStructure node");
		}
		
		return root;
	}
	
	/**
	 * writes tree into file
	 * @param xciRoot
	 * @param xmlfile
	 * @throws IOException
	 */
	private void writeProduct(NamedStructureProductObject xciRoot, File xmlfile) throws IOException {
		if (xciRoot != null) {
			FileOutputStream fos = new FileOutputStream(xmlfile);
			Writer out = new OutputStreamWriter(fos, NS_ENCODING);
			// Closing the writer flushes its buffered characters into fos; without this the file
			// could end up incomplete.
			try {
				writeProduct(xciRoot, out);
			} finally {
				if (out != null) {
					out.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
		}
	}
	
	/**
	 * writes tree into xml stream
	 * main product node has instance name equal to part number!
	 * @param xciRoot
	 * @param out
	 * @throws IOException
	 */
	private void writeProduct(NamedStructureProductObject xciRoot, Writer out) throws IOException {
		// Example: root "A100" owning instance "i1" of "B200" gives an XCINamedStructure element
		// holding O pn="A100" in="A100", which in turn holds O pn="B200" in="i1".
		out.write("<?xml version=\"1.0\" encoding=\"" + NS_ENCODING + "\" standalone=\"yes\"?>\n");
		out.write("<" + XCI_NAMED_STRUCTURE_TAG + ">\n");
		String pn = XmlUtil.escape(xciRoot.getPartNumber());
		// The root has no instance of its own, so its part number also fills the instance-name
		// attribute.
		out.write("  <O pn=\"" + pn + "\" in=\"" + pn + "\">\n");
		this.writeChildren(xciRoot, out, 2);
		out.write("  </O>\n");
		out.write("</" + XCI_NAMED_STRUCTURE_TAG + ">\n");
	}
	
	/**
	 * writes childs of owner to writer recursively
	 * @param owner
	 * @param out
	 * @throws IOException
	 */
	private void writeChildren(NamedStructureProductObject owner, Writer out, int level) throws IOException {
		if (owner != null) {
			List<NamedStructureProductInstObject> children = owner.getChildren();
			if ((children != null) && (!children.isEmpty())) {
				for (NamedStructureProductInstObject childInst : children) {
					NamedStructureProductObject child = childInst.getChild();
					if (child == null) {
						LOG.warn("ProductInst [" + childInst.getInstanceName() + "] has no resolved product - skipped");
						continue;
					}
					// Escaped because part numbers and instance names are placed inside
					// double-quoted attribute values.
					String pn = XmlUtil.escape(child.getPartNumber());
					String instName = XmlUtil.escape(childInst.getInstanceName());
					for (int i = 0; i < level; ++i) {
						out.write("  ");
					}
					out.write("<O pn=\"" + pn + "\" in=\"" + instName + "\">\n");
					this.writeChildren(child, out, level + 1);
					for (int i = 0; i < level; ++i) {
						out.write("  ");
					}
					out.write("</O>\n");
				} 
			}
		}
	}
}
