/*
 * Stand-in for the WBEM client API's checked exception, written from this project's callers.
 */
package com.sun.wbem.cim;

public class CIMException extends Exception {

	public CIMException(String message) {
		super(message);
	}
}
