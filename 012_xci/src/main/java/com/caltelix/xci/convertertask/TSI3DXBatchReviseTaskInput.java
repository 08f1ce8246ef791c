/*
 * Builds the revise request file: each index across the four parallel arrays becomes one revise
 * element under a TCIV6 root, with attribute values escaped. The text is then handed to
 * TSI3DXBatchInputUtil to be written as revise_input.xml.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

public class TSI3DXBatchReviseTaskInput {
	
	
	public String[] reviseId = new String[] {};
	public String[] reviseVersion = new String[] {};
	public String[] reviseMinorrevision = new String[] {};
	public String[] reviseType = new String[] {};

	public static File createInputFile(String outputDirectory, TSI3DXBatchReviseTaskInput payload) throws XciException {
		String functionName = "TSI3DXBatchReviseTaskInput.createInputFile";
		Tasklogger.startFunction(functionName);
		try {
			final String lineSep = System.lineSeparator();
			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version='1.0' encoding='UTF-8' ?>").append(System.lineSeparator());
			xml.append("<TCIV6>").append(System.lineSeparator());

			// Stops at the shortest array, so with three ids but two types only two entries are
			// written and the extra values are ignored.
			for (int i = 0;
					i < payload.reviseId.length
						&& i < payload.reviseVersion.length
						&& i < payload.reviseMinorrevision.length
						&& i < payload.reviseType.length;
					i++) {
				xml.append("<revise ")
					.append("id=\"").append(escapeAttribute(payload.reviseId[i])).append("\" ")
					.append("version=\"").append(escapeAttribute(payload.reviseVersion[i])).append("\" ")
					.append("minorrevision=\"").append(escapeAttribute(payload.reviseMinorrevision[i])).append("\" ")
					.append("type=\"").append(escapeAttribute(payload.reviseType[i])).append("\" ")
					.append("/>").append(lineSep);
			}

			xml.append("</TCIV6>");
			return TSI3DXBatchInputUtil.writeInputFile(outputDirectory, xml.toString(), TSI3DXBatchReviseTask.REVISE_JOB_NAME + "_input.xml");
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}

	private static String escapeAttribute(String value) {
		// A null value becomes the literal text null rather than failing.
		String s = String.valueOf(value);
		// Escapes the five XML-special characters, so a"b&c is written as a&quot;b&amp;c and
		// cannot end the quoted attribute early.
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
