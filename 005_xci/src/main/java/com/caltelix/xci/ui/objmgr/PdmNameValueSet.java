package com.caltelix.xci.ui.objmgr;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Hashtable-based Set of Name-Value pairs. Default behaviour
* is to return an empty String for Name-Values that were not
* found. 
* <p>
* Example of how to create set:<br>
* <p>
* <pre>
* PdmNameValueSet vs = new PdmNameValueSet();
* vs.set("BL_ITEM_ID", "2344");
* vs.set("BL_RELATIVE_DESC", "My Desc");
* </pre>
*/
public class PdmNameValueSet extends Hashtable<String, String> {
	
	private static final long serialVersionUID = 1L;

	public PdmNameValueSet() {
		super();
	}
	
	/**
	 * Splits " {a} {b}" into {"a","b"}. Tokens are taken in fixed triples, so an empty "{}" shifts
	 * later groups out of step and they are dropped.
	 */
	public String[] getValueArray(String key)
	{
		String result[] = null;
		
		String temp = getValue(key);
		ArrayList<String> al = new ArrayList<String>(); 
		StringTokenizer st = new StringTokenizer(temp, "{}", true);
		Vector<String> v = new Vector<String>();
		// 解析value，分离其中的括号
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if (!s.trim().equals("")) {
					v.addElement(s.trim());
				}
			}
			for (int j = 0, k = 2; j < v.size() / 3; j++, k += 3) {
			    // 开始处理括号，构造为一个数组
				String tagX = "";
				if (v.elementAt(k-2).equals("{") && v.elementAt(k).equals("}")) {
					tagX = v.elementAt(k-1);
				}
				if (tagX != null && tagX.length() > 0)
					al.add(tagX);
			}
			result = al.toArray(new String[al.size()]);
		
		return result;
	}
	
	/**
	 * Null array stores "". Produces the same " {item}" form that appendToSlotList writes.
	 */
	public void setArray(String key, String value[]) {
		
		String temp = "";
		for (int i = 0; value != null && i < value.length; i++) { 
				temp += (" {" + value[i].trim() + "}");
		}
		set(key, temp);
	}
	
	public boolean containsName(String name) {
		
		return containsKey(name);
	}
	
	/**
	* Returns value for specified name. Returns
	* "" (empty String) if value was not found.
	*/
    public String getValue(String name)
    {
		// Missing names and stored nulls both read as "", so callers cannot tell absent from
		// empty.
		String result = "";
		
		if (containsName(name)) {
			result = this.get(name);
			if (result == null) result = "";
		}
        return result;
    }

	public void set(String name, String value) {
		
		// Hashtable rejects null values, so null is stored as "".
		if (value != null) this.put(name, value);
		else this.put(name, "");
	}

	public Vector<String> getNames() {
		
		Vector<String> names = new Vector<String>();
		String temp = "";
		for(Enumeration<String> valueEnumeration = this.keys(); valueEnumeration.hasMoreElements(); ) {
			temp = valueEnumeration.nextElement();
			names.add(temp);
		}
		return names;
	}
}
