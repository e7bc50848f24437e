/*
 * Stand-in for the WBEM client API's property, written from this project's callers.
 */
package com.sun.wbem.cim;

import java.util.Vector;

public class CIMProperty extends CIMTypedElement {

	private CIMValue value;

	public CIMProperty(String name, CIMDataType type, CIMValue value, Vector qualifiers) {
		super(name, type, qualifiers);
		this.value = value;
	}

	public CIMValue getValue() {
		return value;
	}

	public void setValue(CIMValue value) {
		this.value = value;
	}

	public boolean isReference() {
		return getType().getType() == CIMDataType.REFERENCE;
	}

	public String toString() {
		return getName() + " = " + value;
	}
}
