/*
 * Stand-in for the WBEM client API's value, written from this project's callers.
 * An array value holds a Vector; toString gives the MOF literal.
 */
package com.sun.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

public class CIMValue implements Serializable {

	private Object value;
	private CIMDataType type;

	/** A value whose type is taken from the object. */
	public CIMValue(Object value) {
		this(value, typeOf(value));
	}

	public CIMValue(Object value, CIMDataType type) {
		this.value = value;
		this.type = type;
	}

	private static CIMDataType typeOf(Object value) {
		if (value instanceof CIMObjectPath)
			return new CIMDataType(((CIMObjectPath)value).getObjectName());
		boolean array = value instanceof Vector && !((Vector)value).isEmpty();
		Object element = array ? ((Vector)value).elementAt(0) : value;
		for (int i = 0; i < CIMDataType.JAVA_CLASSES.length; i++) {
			if (CIMDataType.JAVA_CLASSES[i].isInstance(element))
				return new CIMDataType(array ? i + CIMDataType.ARRAY_OFFSET : i);
		}
		return null;
	}

	public Object getValue() {
		return value;
	}

	public CIMDataType getType() {
		return type;
	}

	public boolean isArrayValue() {
		return value instanceof Vector;
	}

	public boolean isNullValue() {
		return value == null;
	}

	public boolean isEmpty() {
		return value == null || "".equals(value) || (value instanceof Vector && ((Vector)value).isEmpty());
	}

	public int size() {
		return value instanceof Vector ? ((Vector)value).size() : value == null ? 0 : 1;
	}

	public String toString() {
		if (!(value instanceof Vector))
			return literal(value);
		StringBuffer sb = new StringBuffer("{");
		Vector v = (Vector)value;
		for (int i = 0; i < v.size(); i++)
			sb.append(i == 0 ? "" : ", ").append(literal(v.elementAt(i)));
		return sb.append("}").toString();
	}

	private static String literal(Object o) {
		if (o instanceof String || o instanceof CIMObjectPath)
			return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		return String.valueOf(o);
	}
}
