/*
 * Builds the XML input file for a folder or bookmark import from parallel arrays of root names and
 * types plus one folder tree per root. createInputFile writes the header and one root element per
 * index wrapping its top folder. It hands nested content to the recursive addChildren, then writes
 * the text as fimp_input.xml through TSI3DXBatchInputUtil. The boolean chooses bookmark or folder
 * element names throughout, so a single flag keeps opening and closing tags matched.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

public class TSI3DXBatchFolderImportTaskInput {
	
	public static class EnoviaObject {
		public EnoviaObject[] children;
	}
	
	public static class EnoviaFolder extends EnoviaObject {
		public String folderName;
		public String folderType;
	}
	
	public static class EnoviaDesign extends EnoviaObject {
		public String designName;
		public String designType;
		public String designRevision;
		public String physicalId;
	}
	
	public String[] rootFolderUid;
	public String[] rootFolderNames;
	public String[] rootFolderTypes;
	/**
	 * Index i pairs with rootFolderNames[i] and rootFolderTypes[i].
	 */
	public EnoviaFolder[] folders;
	
	/**
	 * create the input file in the given directory
	 * @param batchWorkDirectory directory for the input file
	 * @param folderImportTaskInput the data to write to the file
	 * @param isProcessBookmark write bookmark elements instead of folder elements
	 * @return File object for the written file
	 * @throws XciException when the file could not be written
	 */
	public static File createInputFile(String batchWorkDirectory, TSI3DXBatchFolderImportTaskInput folderImportTaskInput, boolean isProcessBookmark) throws XciException {
		final String fn = "TSI3DXBatchFolderImportTaskInput.createInputFile";
		Tasklogger.startFunction(fn);
		try {
			String NL = System.lineSeparator();
			StringBuilder sb = new StringBuilder(); 
			sb.append("<?xml version='1.0' encoding='UTF-8' ?>").append(NL);
			sb.append("<TSI3DX request=\"getFiles\">").append(NL);
			// Runs to the shortest of the three arrays, so surplus entries are dropped without
			// notice. For example, 3 names, 3 types and 2 folders give 2 root elements. If any of
			// these arrays is null, a NullPointerException is thrown.
			for (int idx = 0; (idx < folderImportTaskInput.rootFolderNames.length) && (idx < folderImportTaskInput.rootFolderTypes.length) && (idx < folderImportTaskInput.folders.length); idx++) {
				if (isProcessBookmark) {
					// Attribute values are escaped so that quotes, ampersands or angle brackets in
					// names keep the XML well-formed.
					sb.append("<rootbookmark id=\"").append(XmlUtil.escape(folderImportTaskInput.rootFolderNames[idx])).append("\" type=\"").append(XmlUtil.escape(folderImportTaskInput.rootFolderTypes[idx])).append("\" >").append(NL);
				} else {
					sb.append("<rootfolder id=\"").append(XmlUtil.escape(folderImportTaskInput.rootFolderNames[idx])).append("\" type=\"").append(XmlUtil.escape(folderImportTaskInput.rootFolderTypes[idx])).append("\" >").append(NL);
				}
				
				EnoviaFolder top = folderImportTaskInput.folders[idx];
				if (isProcessBookmark) {
					sb.append("<bookmark id=\"").append(XmlUtil.escape(top.folderName)).append("\" type=\"").append(XmlUtil.escape(top.folderType)).append("\" >").append(NL);
				} else {
					sb.append("<folder id=\"").append(XmlUtil.escape(top.folderName)).append("\" type=\"").append(XmlUtil.escape(top.folderType)).append("\" >").append(NL);
				}
				// The top folder's own tag is written above, so addChildren emits only its
				// contents, and the matching close tags must follow below.
				addChildren(sb, top, NL, isProcessBookmark);
				if (isProcessBookmark) {
					sb.append("</bookmark>").append(NL);
					sb.append("</rootbookmark>").append(NL);
				} else {
					sb.append("</folder>").append(NL);
					sb.append("</rootfolder>").append(NL);
				}
			}
			sb.append("</TSI3DX>");
			return TSI3DXBatchInputUtil.writeInputFile(batchWorkDirectory, sb.toString(), "fimp_input.xml");
		} finally {
			Tasklogger.endFunction(fn);
		}
	}
	
	/**
	 * Depth-first: each subfolder is opened, filled recursively and closed before the next
	 * sibling. Objects that are neither folder nor design are skipped, and null children give an
	 * empty element.
	 */
	private static void addChildren(StringBuilder sb, EnoviaFolder parentFolder, String NL, boolean isProcessBookmark) {
		if(parentFolder.children != null) {
			for(EnoviaObject obj : parentFolder.children) {
				if(obj instanceof EnoviaFolder) {
					if (isProcessBookmark) {
						sb.append("<bookmark id=\"").append(XmlUtil.escape(((EnoviaFolder) obj).folderName)).append("\" type=\"").append(XmlUtil.escape(((EnoviaFolder) obj).folderType)).append("\" >").append(NL);
					} else {
						sb.append("<folder id=\"").append(XmlUtil.escape(((EnoviaFolder) obj).folderName)).append("\" type=\"").append(XmlUtil.escape(((EnoviaFolder) obj).folderType)).append("\" >").append(NL);
					}
					addChildren(sb, (EnoviaFolder) obj, NL, isProcessBookmark);
					if (isProcessBookmark) {
						sb.append("</bookmark>").append(NL);
					} else {
						sb.append("</folder>").append(NL);
					}
				}
				else if(obj instanceof EnoviaDesign) {
					// Designs are self-closing and carry only id, version and type.
					sb.append("<design id=\"").append(XmlUtil.escape(((EnoviaDesign) obj).designName)).append("\" version=\"").append(XmlUtil.escape(((EnoviaDesign) obj).designRevision)).append("\" type=\"").append(XmlUtil.escape(((EnoviaDesign) obj).designType)).append("\" />").append(NL);
				}
			}
		}
	}	
}
