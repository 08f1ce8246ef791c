/*
 * Holds one named object as an ordered list of name/value slots, looked up by exact,
 * case-sensitive name comparison. A slot value is a plain string, but it can also hold a list of
 * brace-wrapped items such as " {a} {b}". appendToSlotList builds such lists and getSlotListValues
 * splits them back. write emits an "@name" header followed by one line per slot, and
 * readLineToSlot parses one such slot line at a time into addSlot.
 */
package com.caltelix.xci.ui.objmgr;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class ObjMgrObject {

	private String name = null;
	private Vector<ObjMgrSlot> slotList = new Vector<ObjMgrSlot>();
	
	protected ObjMgrObject(String objectName) {
		super();
		name = objectName;
	}
	
	/**
	 * Updates the first slot with this name in place, so its position is kept; otherwise a new
	 * slot is appended. A null value is stored as an empty string, and every value is trimmed.
	 */
	public ObjMgrSlot addSlot(String slotName, String slotValue) {
		if (slotValue == null) slotValue = "";
		for (int i = 0; i < slotList.size(); i++) {
			ObjMgrSlot s = slotList.elementAt(i);
			if (s.getName().equals(slotName)) {
				s.setValue(slotValue.trim());
				return s;
			}
		}
		
		ObjMgrSlot s = new ObjMgrSlot(slotName, slotValue.trim());		
		slotList.add(s);
		return s;
	}
	
	public String getSlotValue(String slotName) {
		for (int i = 0; i < slotList.size(); i++) {
			ObjMgrSlot s = slotList.elementAt(i);
			if (s.getName().equals(slotName)) {
				return s.getValue();
			}
		}
		return null;
	}

	/**
	 * Splits a list value into its brace-wrapped items: " {a} { b }" gives ["a", "b"]. Returns
	 * null when the slot is missing. Text outside braces is dropped because temp is null there,
	 * and "{}" yields an empty item.
	 */
	public String[] getSlotListValues(String slotName) {		
		
		String value = getSlotValue(slotName);		
		if (value == null) return null;
		
		ArrayList<String> result = new ArrayList<String>(); 
		String temp = null;
		StringTokenizer st = new StringTokenizer(value, "{}", true);
		Vector<String> v = new Vector<String>();
	    // 解析value，分离其中的括号
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (!s.trim().equals("")) {
				v.addElement(s.trim());
			}
		}
		    // 开始处理括号，构造为一个数组
			for (int j = 0; j < v.size(); j++) {
			if (v.elementAt(j).equals("{")) {
				temp = new String("");
			} else if (v.elementAt(j).equals("}")) {
				if (temp!=null){
					result.add(temp);
					temp = null;
				}
			} else {
				// 记录{}之间的值，组成一个子元素
				if (temp!=null){
					temp = v.elementAt(j);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}
	
	// Add a new list value to a existing list value
	public ObjMgrSlot appendToSlotList(String slotName, String value) {
		for (int i = 0; i < slotList.size(); i++) {
			ObjMgrSlot s = slotList.elementAt(i);
			if (s.getName().equals(slotName)) {
				// The item gets a leading space and braces, the same form that getSlotListValues
				// splits and that setArray in PdmNameValueSet produces.
				s.setValue(s.getValue() + " {" + value.trim() + "}");
				return s;
			}
		}
		
		ObjMgrSlot s = new ObjMgrSlot(slotName, " {" + value.trim() + "}");
		slotList.add(s);	
		return s;
	}

	/**
	 * 获取Object的Name
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置Object的Name
	 * 
	 * @param newName
	 */
	public void setName(String newName) {
		name = newName;
	}

	/**
	 * 获取Object的SlotList
	 * 
	 * @return
	 */
	public Vector<ObjMgrSlot> getSlotList() {
		return slotList;
	}

	/**
	 * get all Object Slots
	 * 
	 * @return
	 */
	public PdmNameValueSet getAllSlots() {
		// The result is a Hashtable, so slot order is not kept.
		PdmNameValueSet nameValueList = new PdmNameValueSet();
		if (nameValueList != null) {
			for (int i = 0; i < slotList.size(); i++) {
				ObjMgrSlot s = slotList.elementAt(i);
				nameValueList.set(s.getName(), s.getValue());
			}
		}
		return nameValueList;
	}

	/**
	 * 写指定的Object内容到文件
	 * 
	 * @param sw
	 */
	protected void write(BufferedWriter sw)
			throws IOException {

		sw.write("@" + name);
		sw.newLine();
		sw.flush();
		
		for (int i = 0; i < slotList.size(); i++) {
			ObjMgrSlot s = slotList.elementAt(i);
			s.write(sw);
		}

		// The blank line closes the object's block in the written file.
		sw.newLine();
		sw.flush();
	}

	protected void readLineToSlot(String line) {
		// Parses a line of the form "{NAME} value". For "{NAME} {a} {b}" the kept tokens are {,
		// NAME, }, {, a, }, {, b, }, so the value becomes "{a}{b}", because tokens are trimmed and
		// joined without spaces. A line that does not start with a braced name is ignored.
		StringTokenizer st = new StringTokenizer(line, "{}", true); 
		Vector<String> v = new Vector<String>(); 
		
		String temp = "";
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (!s.trim().equals("")) {
				v.addElement(s.trim());
			}
		} 
		
		String slotName = null;
		String slotValue = null;
		if (v.size() >= 3 && 
			v.elementAt(0).equals("{") &&
			v.elementAt(2).equals("}") ) {
			
			slotName = v.elementAt(1);
			slotValue = "";
			for (int i = 3; i < v.size(); i++) {
				slotValue += v.elementAt(i);
			}
			addSlot(slotName, slotValue);
		}
	}
	
	public void removeSlot(String slotName) {
		// Walks backwards so that removing an element does not shift the next one past the check;
		// every slot with the name is removed.
		for (int i = slotList.size() - 1; i >=0; i--) {
			if (slotList.elementAt(i).getName().equals(slotName)) {
				slotList.remove(i);
			}
		}
	}
}
