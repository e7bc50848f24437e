/*
 * Stand-in for the WBEM client API's namespace, written from this project's callers:
 * a host and a namespace name such as root/cimv2.
 */
package com.sun.wbem.cim;

import java.io.Serializable;

public class CIMNameSpace implements Serializable {

	private String host;
	private String nameSpace;

	public CIMNameSpace(String host, String nameSpace) {
		this.host = host;
		this.nameSpace = nameSpace;
	}

	public String getNameSpace() {
		return nameSpace;
	}
}
