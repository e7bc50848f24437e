/*
 * Part of the stand-in for the WBEM client API, written from this project's callers: the
 * range-checked unsigned number behind UnsignedInt8, 16, 32 and 64.
 */
package com.sun.wbem.cim;

import java.io.Serializable;
import java.math.BigInteger;

class UnsignedInt implements Serializable {

	private BigInteger value;

	UnsignedInt(String text, int bits) {
		value = new BigInteger(text.trim());
		if (value.signum() < 0 || value.bitLength() > bits)
			throw new NumberFormatException(text + " is out of range for uint" + bits);
	}

	public String toString() {
		return value.toString();
	}
}
