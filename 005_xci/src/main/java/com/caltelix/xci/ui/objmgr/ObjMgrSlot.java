/*
 * Holds a single name/value slot and writes it as one "{name} value" line, the form that
 * ObjMgrObject.readLineToSlot parses.
 */
package com.caltelix.xci.ui.objmgr;

import java.io.BufferedWriter;
import java.io.IOException;

public class ObjMgrSlot {
	
	private final int MAX_SLOT_SIZE = 60000;
	public static final String END_OF_LINE_PLACE_HOLDER = "@EOL@";
	private final String CUT_TEXT = "Cuted by TSI";
	private String name = null;	
	private String value = null;

	protected ObjMgrSlot(String slotName, String slotValue)
	{
		super();
		name = slotName;
		value = slotValue;
	}
	
	/**
	 * 获取Slot的Name
	 * @return
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 设置Slot的Name
	 * @param slotName
	 */
	public void setName(String slotName)
	{
		name = slotName;
	}
	
	/**
	 * 获取Slot的Value
	 * @return
	 */
	public String getValue()
	{
		return value;
	}
	
	/**
	 * 设置Slot的Value
	 * @param slotValue
	 */
	public void setValue(String slotValue)
	{
		value = slotValue;
	}

	
	/**
	 * 写slot的内容到OBJ文件中
	 * @param bw
	 */
	protected void write(BufferedWriter bw) throws IOException
	{
		// A slot with a null value writes no line at all.
		if (value == null) return;
		// Newlines become the placeholder so the value stays on one line, since the file is read
		// back line by line.
		String s = value.replaceAll("\n", END_OF_LINE_PLACE_HOLDER);
		
		int maxSlotSize = MAX_SLOT_SIZE-100;
		// Values longer than 59900 characters (MAX_SLOT_SIZE - 100) are cut. If a "}" occurs from
		// index 59899 on, the cut falls after it, keeping list items whole, and a braced CUT_TEXT
		// item is added. Otherwise the value is cut at 59900 and CUT_TEXT is appended.
		if (s.length() > maxSlotSize) {
			int nextRightBrace = s.indexOf("}", maxSlotSize-1);
			if (nextRightBrace!=-1){
				s = s.substring(0,nextRightBrace+1) + "{" + CUT_TEXT + "}";
			} else {
				s = s.substring(0, maxSlotSize) + CUT_TEXT;
			}
		}
		bw.write("{" + name + "} " + s);
		bw.newLine();
		bw.flush();
	}
}
