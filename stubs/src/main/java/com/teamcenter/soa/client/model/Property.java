// Stand-in for the Teamcenter client library type Property, not the real library.
package com.teamcenter.soa.client.model;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.model.Property, not
 * the real library: one property value of an object of the in-memory Teamcenter, read in the
 * form the caller asks for.
 */
public class Property {
	private static final String DATE_FORMAT = "dd-MMM-yyyy HH:mm";

	private final String name;
	private final PropertyDescription desc;
	private final Object value;

	public Property(String name, PropertyDescription desc, Object value) {
		this.name = name;
		this.desc = desc;
		this.value = value;
	}

	public static String toBooleanString(boolean value) {
		return value ? "1" : "0";
	}

	public PropertyDescription getPropertyDescription() {
		if (desc != null) {
			return desc;
		}
		// a stored value without a description: described from the value
		int type = 8;
		Object v = value;
		boolean array = v != null && (v.getClass().isArray() || v instanceof List);
		if (array) {
			List<Object> list = toList();
			v = list.isEmpty() ? null : list.get(0);
		}
		if (v instanceof ModelObject) {
			type = 9;
		} else if (v instanceof Calendar) {
			type = 2;
		} else if (v instanceof Double || v instanceof Float) {
			type = 3;
		} else if (v instanceof Integer || v instanceof BigInteger || v instanceof Long) {
			type = 5;
		} else if (v instanceof Boolean) {
			type = 6;
		}
		return new PropertyDescription(name, type, array);
	}

	public String getName() {
		return name;
	}

	public String getStringValue() {
		if (value == null) {
			return "";
		}
		List<Object> list = toList();
		return list.isEmpty() ? "" : display(list.get(0));
	}

	public String[] getStringArrayValue() {
		List<Object> list = toList();
		String[] out = new String[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = display(list.get(i));
		}
		return out;
	}

	public int getIntValue() {
		List<Object> list = toList();
		return list.isEmpty() ? 0 : toNumber(list.get(0)).intValue();
	}

	public int[] getIntArrayValue() {
		return toList().stream().mapToInt(v -> toNumber(v).intValue()).toArray();
	}

	public double getDoubleValue() {
		List<Object> list = toList();
		return list.isEmpty() ? 0.0 : toNumber(list.get(0)).doubleValue();
	}

	public double[] getDoubleArrayValue() {
		return toList().stream().mapToDouble(v -> toNumber(v).doubleValue()).toArray();
	}

	public boolean getBoolValue() {
		List<Object> list = toList();
		if (list.isEmpty()) {
			return false;
		}
		Object v = list.get(0);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		String s = String.valueOf(v);
		return "1".equals(s) || "true".equalsIgnoreCase(s) || "Y".equalsIgnoreCase(s);
	}

	public Calendar getCalendarValue() {
		List<Object> list = toList();
		return list.isEmpty() || !(list.get(0) instanceof Calendar) ? null : (Calendar) list.get(0);
	}

	public ModelObject getModelObjectValue() {
		List<Object> list = toList();
		return list.isEmpty() || !(list.get(0) instanceof ModelObject) ? null : (ModelObject) list.get(0);
	}

	public ModelObject[] getModelObjectArrayValue() {
		List<Object> list = toList();
		List<ModelObject> out = new ArrayList<>();
		for (Object o : list) {
			if (o instanceof ModelObject) {
				out.add((ModelObject) o);
			}
		}
		return out.toArray(new ModelObject[0]);
	}

	/** The value as shown to a user; array values joined by ",". */
	public String getDisplayableValue() {
		return String.join(",", getDisplayableValues());
	}

	public List<String> getDisplayableValues() {
		List<String> out = new ArrayList<>();
		for (Object o : toList()) {
			out.add(display(o));
		}
		return out;
	}

	private List<Object> toList() {
		if (value == null) {
			return Collections.emptyList();
		}
		if (value instanceof List) {
			return new ArrayList<>((List<?>) value);
		}
		if (value.getClass().isArray()) {
			List<Object> out = new ArrayList<>();
			int n = java.lang.reflect.Array.getLength(value);
			for (int i = 0; i < n; i++) {
				out.add(java.lang.reflect.Array.get(value, i));
			}
			return out;
		}
		return Arrays.asList(value);
	}

	private static Number toNumber(Object v) {
		if (v instanceof Number) {
			return (Number) v;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		try {
			return Double.valueOf(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String display(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof ModelObject) {
			Object s = ((ModelObject) v).getValue("object_string");
			return s == null ? ((ModelObject) v).getUid() : String.valueOf(s);
		}
		if (v instanceof Calendar) {
			SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
			f.setTimeZone(((Calendar) v).getTimeZone());
			return f.format(((Calendar) v).getTime());
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? "True" : "False";
		}
		return String.valueOf(v);
	}
}
