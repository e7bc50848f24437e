/*
 * Stand-in for the WBEM client API's datetime value, written from this project's callers:
 * it keeps the text it is given, such as 20261217120000.000000+000.
 */
package com.sun.wbem.cim;

import java.io.Serializable;

public class CIMDateTime implements Serializable {

	private String text;

	public CIMDateTime(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
