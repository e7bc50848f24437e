/*
 * Stand-in for the WBEM client API's method parameter, written from this project's callers.
 * Its IN and OUT flag qualifiers say which way it goes.
 */
package com.sun.wbem.cim;

import java.util.Vector;

public class CIMParameter extends CIMTypedElement {

	public CIMParameter(String name, CIMDataType type, Vector qualifiers) {
		super(name, type, qualifiers);
	}
}
