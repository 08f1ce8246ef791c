/*
 * Keeps an ordered collection of ObjMgrObject instances and saves or loads it as text. Each object
 * is written as an "@name" line, then its slot lines, then a blank line, with two more blank lines
 * at the end. read clears the collection and rebuilds it from that format line by line. Objects
 * can be found by name, by an exact slot value, or by one item of a brace-list slot, and each
 * lookup returns the first match in insertion order.
 */
package com.caltelix.xci.ui.objmgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Vector;

public class ObjectManager {

	/**
	 * Next number handed out as a name by addObject(); read resets it from the numeric names it
	 * loads.
	 */
	private int index = 0;
	private Vector<ObjMgrObject> objectList = null;

	public ObjectManager() {
		init();
	}

	public Vector<ObjMgrObject> getObjectList() {
		return objectList;
	}

	/**
	 * Initialize objectList and index
	 */
	private void init() {
		objectList = new Vector<ObjMgrObject>();
		index = 0;
	}

	public ObjMgrObject addObject() {
		// Uses the counter as the name ("0", "1", ...) and then advances it. Unlike
		// addObject(String), it does not look for an existing object first.
		Integer i = Integer.valueOf(index);
		index = index + 1;
		String objectName = i.toString();
		ObjMgrObject o = new ObjMgrObject(objectName);
		objectList.add(o);
		return o;
	}

	public ObjMgrObject addObject(String name) {

		// verify whether the object with specified name already exists
		ObjMgrObject o = getObject(name);
		// A name already present returns the existing object instead of adding a second one.
		if (o != null) {
			return o;
		}

		// add object
		o = new ObjMgrObject(name);
		objectList.add(o);
		return o;
	}

	/**
	 * Get ObjMgrObject via name
	 * @param objectName
	 * @return
	 */
	public ObjMgrObject getObject(String objectName) {
		for (int i = 0; i < objectList.size(); i++) {
			ObjMgrObject o = objectList.elementAt(i);
			if (o.getName().equals(objectName)) {
				return o;
			}
		}
		return null;
	}

	public ObjMgrObject getObjectBySlotValue(String slotName, String slotValue) {
		if (slotName == null) return null;
		if (slotValue == null) return null;
		for (int i = 0; i < objectList.size(); i++) {
			ObjMgrObject o = objectList.elementAt(i);
			String value = o.getSlotValue(slotName);
			if (value != null && value.equals(slotValue)) {
				return o;
			}
		}
		
		return null;
	}
	
	/**
	 * 根据Slot对应的List值，获取ObjMgrObject
	 * @param slotName
	 * @param slotValue
	 * @return
	 */
	public ObjMgrObject getObjectBySlotListValue(String slotName, String slotValue){
		
		if (slotName == null) return null;
		if (slotValue == null) return null;
		
		// 遍历所有ObjMgrObject
		for (int i = 0; i < objectList.size(); i++) {
			ObjMgrObject o = objectList.elementAt(i);
			// 获取相应Slot对应的值（数组）
			String[] value = o.getSlotListValues(slotName);
			if (value != null){
				// 判断当前的ObjMgrObject是否存在相应的值
				for (int j=0; j<value.length; j++){
					if (value[j].equals(slotValue)){
						return o;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * 写ObjectManager中内容到文件
	 * 
	 * @param filename
	 */
	public void write(String filename)
	{
		BufferedWriter bw = null;
		
		try {
			// write objects
			FileOutputStream fos = new FileOutputStream(new File(filename));
			OutputStreamWriter sw = new OutputStreamWriter(fos);
			bw = new BufferedWriter(sw);
			this.write(bw);
			fos.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 写ObjectManager中内容到指定的BufferedWriter中
	 * 
	 * @param bw
	 * @throws IOException 
	 */
	public void write(BufferedWriter bw) throws IOException
	{
		ObjMgrObject o = null;
		for (int i = 0; i < objectList.size(); i++) {
			o = objectList.elementAt(i);
			o.write(bw);
		}
		bw.newLine();
		bw.newLine();
		bw.flush();
	}

	/**
	 * 转换ObjectManager中的内容到String
	 * 
	 * @return
	 */
	public String convertToString()
	{
		// On an I/O error the trace is printed and whatever text was written so far is returned.
		StringWriter sw = new StringWriter();
		BufferedWriter bw = new BufferedWriter(sw);
		try {
			this.write(bw);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}
	
	/**
	 * 从文件中读取生成ObjMgrObject对象
	 * 
	 * @param filename
	 */
	public void read(String filename) {

		// Clears the objects and resets the counter even when filename is null or cannot be
		// opened.
		init(); // initialize private vars

		if (filename != null) {
			BufferedReader br = null;

			try {
				FileInputStream fis = new FileInputStream(new File(filename));
				InputStreamReader isr = new InputStreamReader(fis);
				br = new BufferedReader(isr);

				String line = "";
				ObjMgrObject om = null;

				line = br.readLine();
				while (line != null) {

					char firstChar = 0;
					if (line.length() > 0)
						firstChar = line.charAt(0);

					// A line starting with '@' begins an object, and an existing name reuses that
					// object, so its slots merge. Any other line, blanks included, goes to the
					// current object. Lines before the first header are dropped, and an empty name
					// leaves om unchanged, so the following lines join the previous object.
					if (firstChar == '@') {
						String objectName = line.substring(1).trim();
						if (!objectName.equals("")) {
							om = this.addObject(objectName);
							try {
								// After each numeric name the counter becomes that number plus
								// one, so loading "0", "5", "2" leaves index at 3, not 6.
								index = Integer.parseInt(objectName) + 1;
							} catch (Exception e) {
								// ignore non numeric values
							}
						}
					} else {
						if (om != null)
							om.readLineToSlot(line);
					}

					line = br.readLine();
				}

				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}	
}
