/*
 * Stand-in for the WBEM client API's uint16 value, written from this project's callers.
 */
package com.sun.wbem.cim;

public class UnsignedInt16 extends UnsignedInt {

	public UnsignedInt16(String text) {
		super(text, 16);
	}
}
