/*
 * Stand-in for the WBEM client API's user principal, written from this project's callers.
 * No sign-in is done: the principal only carries a user name.
 */
package com.sun.wbem.security;

public class UserPrincipal {

	private String name;

	public UserPrincipal(String name) {
		this.name = name;
	}
}
