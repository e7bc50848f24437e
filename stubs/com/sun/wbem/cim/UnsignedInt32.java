/*
 * Stand-in for the WBEM client API's uint32 value, written from this project's callers.
 */
package com.sun.wbem.cim;

public class UnsignedInt32 extends UnsignedInt {

	public UnsignedInt32(String text) {
		super(text, 32);
	}
}
