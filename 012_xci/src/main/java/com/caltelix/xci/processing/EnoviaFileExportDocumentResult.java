package com.caltelix.xci.processing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One exported document. toString lists only fileNameList, not originalFileNameList or attributes.
 */
public class EnoviaFileExportDocumentResult {
	/**
	 * E. g. CATPart
	 */
	public String type;
	
	/**
	 * Name of exported file
	 */
	public String name;
	
	/**
	 * Revision of exported file
	 */
	public String revision;
	
	/**
	 * List of attributes
	 */
	public Map<String, String> attributes = new HashMap<String, String>();
	
	/**
	 * The file names of exported files
	 */
	public List<String> fileNameList = new ArrayList<String>();

	/**
	 * The file names of exported files, without any changes on the file name
	 */
	public List<String> originalFileNameList = new ArrayList<String>();

	@Override
	public String toString(){
		String result = "";
		
		result += type + " " + name + " " + revision + "[";
		
		for (String fileName : fileNameList){
			result += (fileName + " ");
		}
		
		result += "]";
		
		return result;
	}
	
	/**
	 * Returns "" instead of null for a missing attribute, so callers cannot tell a missing
	 * attribute from an empty one.
	 */
	public String getAttribute(String attributeName){
		String result = attributes.get(attributeName);
		
		if (result == null){
			result = "";
		}
		
		return result; 
	}
}
