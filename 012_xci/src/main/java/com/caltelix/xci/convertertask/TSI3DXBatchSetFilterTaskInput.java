/*
 * Serialises a tree of filter definitions into the setf request file. Each top-level filter
 * becomes a filter element under a TSI3DX root with request getFiles. Its children are written
 * recursively as nested child elements, since a child is itself a filter object that can carry
 * children. Attribute values pass through escapeAttribute, and TSI3DXBatchInputUtil writes the
 * finished text as setf_input.xml.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

public class TSI3DXBatchSetFilterTaskInput {
	/**
	 * These are inner, non-static classes, so each instance needs an enclosing
	 * TSI3DXBatchSetFilterTaskInput.
	 */
	public class EnoviaFilterObject {
		public String id;
		public String type;
		public String revision;
		public EnoviaFilterChild[] children;
    }

	public class EnoviaFilterChild extends EnoviaFilterObject {
        public String instanceName;
    }

	public class EnoviaFilter extends EnoviaFilterObject {
        public String filterName;
    }

	public EnoviaFilter[] filters = new EnoviaFilter[] {};

	public static File createInputFile(String outputDirectory, TSI3DXBatchSetFilterTaskInput payload)  throws XciException {
		String functionName = "TSI3DXBatchSetFilterInput.createInputFile";
		Tasklogger.startFunction(functionName);
		try {
			final String lineSep = System.lineSeparator();
			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version='1.0' encoding='UTF-8' ?>").append(System.lineSeparator());
			xml.append("<TSI3DX request=\"getFiles\">").append(System.lineSeparator());
			for (int i = 0; i < payload.filters.length; i++) {
				// A null filter ends the loop, so filters after it are not written; a null child,
				// by contrast, is only skipped.
				if (payload.filters[i] == null) {
					break;
				}
				xml.append("<filter ")
					.append("name=\"").append(escapeAttribute(payload.filters[i].filterName)).append("\" ")
					.append("id=\"").append(escapeAttribute(payload.filters[i].id)).append("\" ")
					.append("type=\"").append(escapeAttribute(payload.filters[i].type)).append("\" ")
					.append("version=\"").append(escapeAttribute(payload.filters[i].revision)).append("\" >").append(lineSep);
				addFilterChildren(xml, payload.filters[i], lineSep);			
				xml.append("</filter>").append(lineSep);
			}
			xml.append("</TSI3DX>");
			return TSI3DXBatchInputUtil.writeInputFile(outputDirectory, xml.toString(), TSI3DXBatchSetFilterTask.SET_FILTER_JOB_NAME + "_input.xml");
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}

	/**
	 * Recursion depth follows the nesting of children. A null object or a null children array
	 * writes nothing, so leaves need no empty array.
	 */
	private static void addFilterChildren(StringBuilder xml, EnoviaFilterObject filterObject, String lineSep) {
		if ((filterObject == null) || (filterObject.children == null)) {
			return;
		}
		for (EnoviaFilterChild child : filterObject.children) {
			if (child == null) {
				continue;
			}
			xml.append("<child ")
				.append("instance=\"").append(escapeAttribute(child.instanceName)).append("\" ")
				.append("id=\"").append(escapeAttribute(child.id)).append("\" ")
				.append("type=\"").append(escapeAttribute(child.type)).append("\" ")
				.append("version=\"").append(escapeAttribute(child.revision)).append("\" >").append(lineSep);
			addFilterChildren(xml, child, lineSep);			
			xml.append("</child>").append(lineSep);
		}		
	}

	private static String escapeAttribute(String value) {
		// A null value is written as the text null; the escaping matches the revise input builder.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
