/*
 * Stand-in for the WBEM client API's uint64 value, written from this project's callers.
 */
package com.sun.wbem.cim;

public class UnsignedInt64 extends UnsignedInt {

	public UnsignedInt64(String text) {
		super(text, 64);
	}
}
