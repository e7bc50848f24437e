/*
 * Stand-in for the WBEM client API's object path, written from this project's callers:
 * a class name and its key properties, written Class.Key1="v",Key2=5, with //host/namespace:
 * in front once a namespace is set.
 */
package com.sun.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

public class CIMObjectPath implements Serializable {

	private String className;
	private Vector keys = new Vector();
	private String nameSpace;
	private String host;

	public CIMObjectPath() {
	}

	public CIMObjectPath(String className) {
		this.className = className;
	}

	public CIMObjectPath(String className, Vector keys) {
		this.className = className;
		setKeys(keys);
	}

	public String getObjectName() {
		return className;
	}

	/** The key CIMProperties. */
	public Vector getKeys() {
		return keys;
	}

	public void setKeys(Vector keys) {
		this.keys = keys == null ? new Vector() : keys;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (nameSpace != null)
			sb.append("//").append(host == null ? "" : host).append('/').append(nameSpace).append(':');
		sb.append(className);
		for (int i = 0; i < keys.size(); i++) {
			CIMProperty key = (CIMProperty)keys.elementAt(i);
			sb.append(i == 0 ? '.' : ',').append(key.getName()).append('=').append(key.getValue());
		}
		return sb.toString();
	}
}
