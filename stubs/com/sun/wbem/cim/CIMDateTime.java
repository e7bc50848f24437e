/*
 * Stand-in for the WBEM client API's datetime value, written from this project's callers:
 * it keeps the text it is given, such as 20261217120000.000000+000, and refuses text that is
 * no yyyymmddhhmmss.mmmmmm followed by an optional +, - or : and three digits.
 */
package com.sun.wbem.cim;

import java.io.Serializable;

public class CIMDateTime implements Serializable {

	private String text;

	public CIMDateTime(String text) {
		if (!text.matches("\\d{14}\\.\\d{6}[-+:]?\\d{3}"))
			throw new IllegalArgumentException(text + " is no CIM datetime");
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
