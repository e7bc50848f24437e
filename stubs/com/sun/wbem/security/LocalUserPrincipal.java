/*
 * Stand-in for the WBEM client API's local user principal, written from this project's callers:
 * the user this process runs as. No sign-in is done.
 */
package com.sun.wbem.security;

public class LocalUserPrincipal extends UserPrincipal {

	public LocalUserPrincipal() {
		super(System.getProperty("user.name"));
	}
}
