/*
 * Stand-in for the WBEM client API's qualifier, written from this project's callers.
 * A flag qualifier such as Key holds Boolean.TRUE.
 */
package com.sun.wbem.cim;

import java.io.Serializable;

public class CIMQualifier implements Serializable {

	private String name;
	private CIMValue value;

	public CIMQualifier(String name, CIMValue value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public CIMValue getValue() {
		return value;
	}
}
