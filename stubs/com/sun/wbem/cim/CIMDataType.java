/*
 * Stand-in for the WBEM client API's data type, written from this project's callers.
 * Codes 0 to 12 are the simple types, each array type is its element's code plus 14, and a
 * reference to a class is 28.
 */
package com.sun.wbem.cim;

import java.io.Serializable;

public class CIMDataType implements Serializable {

	public static final int UINT8 = 0;
	public static final int SINT8 = 1;
	public static final int UINT16 = 2;
	public static final int SINT16 = 3;
	public static final int UINT32 = 4;
	public static final int SINT32 = 5;
	public static final int UINT64 = 6;
	public static final int SINT64 = 7;
	public static final int STRING = 8;
	public static final int BOOLEAN = 9;
	public static final int REAL32 = 10;
	public static final int REAL64 = 11;
	public static final int DATETIME = 12;
	public static final int REFERENCE = 28;

	static final int ARRAY_OFFSET = 14;
	private static final String[] NAMES = {"uint8", "sint8", "uint16", "sint16", "uint32", "sint32",
		"uint64", "sint64", "string", "boolean", "real32", "real64", "datetime"};
	/** The Java class of each simple type's values, by code; each has a constructor from text. */
	static final Class[] JAVA_CLASSES = {UnsignedInt8.class, Byte.class, UnsignedInt16.class, Short.class,
		UnsignedInt32.class, Integer.class, UnsignedInt64.class, Long.class, String.class, Boolean.class,
		Float.class, Double.class, CIMDateTime.class};

	private int type;
	private String refClassName;

	public CIMDataType(int type) {
		this.type = type;
	}

	/** The type of a reference to the named class. */
	public CIMDataType(String refClassName) {
		this.type = REFERENCE;
		this.refClassName = refClassName;
	}

	public int getType() {
		return type;
	}

	public boolean isArrayType() {
		return findSimpleType(type) != type;
	}

	public static int findSimpleType(int type) {
		return type >= ARRAY_OFFSET && type < ARRAY_OFFSET + NAMES.length ? type - ARRAY_OFFSET : type;
	}

	/** The value of this simple, non-reference type that text spells (for the stand-in CIMOM). */
	public Object parse(String text) {
		try {
			return JAVA_CLASSES[type].getConstructor(String.class).newInstance(text);
		} catch (Exception e) {
			throw new IllegalArgumentException(text + " is no " + this, e);
		}
	}

	public String toString() {
		if (type == REFERENCE)
			return refClassName + " REF";
		int simple = findSimpleType(type);
		return simple >= 0 && simple < NAMES.length ? NAMES[simple] + (isArrayType() ? "[]" : "") : "unknown";
	}
}
