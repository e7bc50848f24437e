/*
 * Stand-in for the WBEM client API's method, written from this project's callers.
 * Its type is the type of its return value.
 */
package com.sun.wbem.cim;

import java.util.Vector;

public class CIMMethod extends CIMTypedElement {

	private Vector parameters;

	public CIMMethod(String name, CIMDataType type, Vector parameters) {
		super(name, type, new Vector());
		this.parameters = parameters;
	}

	/** The CIMParameters, in order. */
	public Vector getParameters() {
		return parameters;
	}
}
