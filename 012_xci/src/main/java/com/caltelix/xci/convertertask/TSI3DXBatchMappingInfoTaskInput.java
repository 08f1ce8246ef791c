package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

/**
 * Parallel arrays, one entry per mappinginfo element; empty defaults yield a file with just the
 * root element.
 */
public class TSI3DXBatchMappingInfoTaskInput {
	public String[] mappingInfoNames = {};
	public String[] mappingInfoRevs = {};
	public String[] mappingInfoTypes = {};
	public String[] mappingInfoIds = {};
	
	/**
	 * create the input file in the given directory
	 * @param batchWorkDirectory directory for the input file
	 * @param mappingInfoTaskInput the data to write to the file
	 * @return File object for the written file
	 * @throws XciException when the file could not be written
	 */
	public static File createInputFile(String batchWorkDirectory, TSI3DXBatchMappingInfoTaskInput mappingInfoTaskInput) throws XciException {
		final String fn = "TSI3DXBatchMappingInfoTaskInput.createInputFile";
		Tasklogger.startFunction(fn);
		try {
			String NL = System.lineSeparator();
			StringBuilder sb = new StringBuilder(); 
			sb.append("<?xml version='1.0' encoding='UTF-8' ?>").append(System.lineSeparator());
			sb.append("<TSI3DX request=\"getFiles\">").append(System.lineSeparator());
			// Stops at the shortest array, so unmatched trailing entries are dropped without
			// warning.
			for (int idx = 0; (idx < mappingInfoTaskInput.mappingInfoNames.length) &&
					(idx < mappingInfoTaskInput.mappingInfoRevs.length) &&
					(idx < mappingInfoTaskInput.mappingInfoTypes.length) && 
					(idx < mappingInfoTaskInput.mappingInfoIds.length) ; idx++) 
			{
				// Values are XML-escaped before being inserted into attribute quotes.
				sb.append("<mappinginfo id=\"").append(XmlUtil.escape(mappingInfoTaskInput.mappingInfoNames[idx])).append("\" version=\"").append(XmlUtil.escape(mappingInfoTaskInput.mappingInfoRevs[idx])).append("\" type=\"").append(XmlUtil.escape(mappingInfoTaskInput.mappingInfoTypes[idx])).append("\" ident=\"").append(XmlUtil.escape(mappingInfoTaskInput.mappingInfoIds[idx])).append("\"/>").append(NL);
			}
			sb.append("</TSI3DX>");
			return TSI3DXBatchInputUtil.writeInputFile(batchWorkDirectory, sb.toString(), "minfo_input.xml");
		} finally {
			Tasklogger.endFunction(fn);
		}
	}
}
