/*
 * Stand-in for the WBEM client API's uint8 value, written from this project's callers.
 */
package com.sun.wbem.cim;

public class UnsignedInt8 extends UnsignedInt {

	public UnsignedInt8(String text) {
		super(text, 8);
	}
}
