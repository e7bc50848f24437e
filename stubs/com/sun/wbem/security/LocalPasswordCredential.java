/*
 * Stand-in for the WBEM client API's local credential, written from this project's callers.
 * It holds nothing: the stand-in CIMOM asks for no password.
 */
package com.sun.wbem.security;

public class LocalPasswordCredential {

	public LocalPasswordCredential() {
	}
}
