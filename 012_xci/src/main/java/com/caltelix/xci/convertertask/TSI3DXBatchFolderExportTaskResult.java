/*
 * Reads the folder-export result file written by a batch run into an in-memory tree and offers two
 * views of it. processBatchResultFile parses the XML and fills rootFolder through the recursive
 * handleChildren. handleChildren builds EnoviaFolder nodes from folder or bookmark elements and
 * EnoviaDesign leaves from design elements. dumpToSA flattens the tree into indented text lines,
 * and getDesignObjects collects every design in depth-first order. Both read rootFolder, so
 * processBatchResultFile must have set it first.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TSI3DXBatchFolderExportTaskResult {
	private static final Logger LOG = LogManager.getLogger(TSI3DXBatchFolderExportTaskResult.class);
	
	/**
	 * Set only by processBatchResultFile when the result has at least one matching root element;
	 * otherwise it keeps its earlier value, possibly null.
	 */
	public EnoviaFolder rootFolder;
	public String rootFolderObid;

	public static class EnoviaObject {
		/**
		 * Appends one line per descendant in pre-order, adding two spaces of indent per level. A
		 * root with child folder F that holds design D yields "  Folder [F]..." and then "
		 * Design [D]...". The node itself is not added, so callers add it first.
		 */
		public void addChildren(ArrayList<String> list, String prefix) {
			if((children != null) && (children.length > 0)) {
				String newPrefix = prefix + "  ";
				for(EnoviaObject child : children) {
					list.add(newPrefix+ child.toString());
					child.addChildren(list, newPrefix);
				}
			}
		}

		/**
		 * Null or empty for leaves; handleChildren puts subfolders before designs.
		 */
		public EnoviaObject[] children;
	}

	public static class EnoviaFolder extends EnoviaObject {
		@Override
		public String toString() {
			return "Folder [" + folderName + "][" + folderType + "]";
		}
		
		/**
		 * Walks subfolders recursively, so designs come out in child-array order, with a
		 * subfolder's designs inserted where that subfolder sits.
		 */
		public void addDesigns(ArrayList<EnoviaDesign> list) {
			if(children != null) {
				for(EnoviaObject obj : children) {
					if(obj instanceof EnoviaDesign) {
						list.add((EnoviaDesign) obj);
					}
					else if(obj instanceof EnoviaFolder) {
						((EnoviaFolder) obj).addDesigns(list);
					}
				}
			}
		}
		
		public String folderName;
		public String folderType;
	}

	public static class EnoviaDesign extends EnoviaObject {
		@Override
		public String toString() {
			return "Design [" + designName + "][" + designRevision + "][" + designType + "][" + designTitle+ "]";
		}
		
		public String designName;
		public String designType;
		public String designRevision;
		public String designTitle;
		public String docId = null;
		/**
		 * Stays null during parsing in this class.
		 */
		public TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult docData = null;
	}
		
	/**
	 * Throws NullPointerException if rootFolder is unset. The root line comes first without
	 * indent, then its descendants.
	 */
	public String[] dumpToSA() {
		ArrayList<String> v = new ArrayList<String>();
		v.add(this.rootFolder.toString());
		rootFolder.addChildren(v, "");
		return v.toArray(new String[0]);
	}

	public EnoviaDesign[] getDesignObjects() {
		ArrayList<EnoviaDesign> v = new ArrayList<EnoviaDesign>();
		this.rootFolder.addDesigns(v);
		return v.toArray(new EnoviaDesign[0]);
	}
	
	public static void processBatchResultFile(File batchWorkDirectory, TSI3DXBatchFolderExportTaskResult folderExportTaskResult, boolean isProcessBookmark) throws XciException {
		final String fn = "TSI3DXBatchFolderExportTaskResult.processBatchResultFile";
		Tasklogger.startFunction(fn);
		try {
			File resultFile = new File(batchWorkDirectory, "fexp_result.xml");
			Document doc = null;
			try {
				doc = XmlUtil.readXmlDocument(resultFile);
			} catch (Exception ex) {
				throw new XciException("Error reading/parsing " + resultFile.getName() + " " + ex.getMessage(), ex);
			}
			NodeList nodes = null;
			// Bookmark mode reads exportbookmark roots and, in handleChildren, bookmark children
			// instead of folder children; the resulting objects are EnoviaFolder either way.
			if (isProcessBookmark) {
				nodes = XmlUtil.getNodeList(doc, "/TSI3DX/exportbookmark", null);
			} else {
				nodes = XmlUtil.getNodeList(doc, "/TSI3DX/exportfolder", null);
			}
			if (nodes != null) {
				// Only the first root element is used; any further ones are counted in the log and
				// ignored.
				LOG.info("Found {} exportfolder entries. using first", nodes.getLength());
				if (nodes.getLength() > 0) {
					Node root = nodes.item(0);
					folderExportTaskResult.rootFolder = new EnoviaFolder();
					folderExportTaskResult.rootFolder.folderName = XmlUtil.getAttributeFromNode(root, "id");
					folderExportTaskResult.rootFolder.folderType = XmlUtil.getAttributeFromNode(root, "type");
					handleChildren(root, folderExportTaskResult.rootFolder, isProcessBookmark);
				}
			}
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	/**
	 * Replaces parentFolder.children with a fresh array, so folders keep their XML order and every
	 * design follows all folders, however they interleave in the document.
	 */
	private static void handleChildren(Node parent, EnoviaFolder parentFolder, boolean isProcessBookmark) {
		List<EnoviaObject> list = new ArrayList<EnoviaObject>();
		Node[] folderNodes = null;
		if (isProcessBookmark) {
			folderNodes = XmlUtil.getTypedChildren(parent, "bookmark");
		} else {
			folderNodes = XmlUtil.getTypedChildren(parent, "folder");
		}
		for (Node folderNode : folderNodes) {
			EnoviaFolder subFolder = new EnoviaFolder();
			subFolder.folderName = XmlUtil.getAttributeFromNode(folderNode, "id");
			subFolder.folderType = XmlUtil.getAttributeFromNode(folderNode, "type");
			list.add(subFolder);
			handleChildren(folderNode, subFolder, isProcessBookmark);
		}
		Node[] designNodes = XmlUtil.getTypedChildren(parent, "design");
		for (Node designNode : designNodes) {
			EnoviaDesign design = new EnoviaDesign();
			design.designName = XmlUtil.getAttributeFromNode(designNode, "id");
			design.designType = XmlUtil.getAttributeFromNode(designNode, "type");
			design.designRevision = XmlUtil.getAttributeFromNode(designNode, "version");
			design.designTitle = XmlUtil.getAttributeFromNode(designNode, "title");
			// A design is kept only if it has an id, a type and a version; the title may be
			// missing. For example, a design with id="P1" and type="Part" but no version is logged
			// at debug level and dropped.
			if (StringUtil.isNullOrEmpty(design.designName) || StringUtil.isNullOrEmpty(design.designType) || StringUtil.isNullOrEmpty(design.designRevision)) {
				LOG.debug("skipping node [{}][{}][{}]", design.designName, design.designType, design.designRevision);
				continue;
			}
			list.add(design);
		}
		parentFolder.children = list.toArray(new EnoviaObject[0]);
	}

}
