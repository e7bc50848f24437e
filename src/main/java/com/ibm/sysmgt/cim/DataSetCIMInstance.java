package com.ibm.sysmgt.cim;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One CIM instance of a DataSetCIM: its name (the object path text), class name, key pairs and
 * its property values and types by property name.
 */
public class DataSetCIMInstance implements Serializable {

	private String name = null;
	private String className = null;
	// The Vector of key CIMProperties in Java serialized form.
	private byte[] keyPairs = null;
	// A property value is a String, or a Vector of Strings for an array.
	private Hashtable properties = null;
	private Hashtable propertyTypes = null;

	public void putName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void putClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public void putKeyPairs(byte[] keyPairs) {
		this.keyPairs = keyPairs;
	}

	public byte[] getKeyPairs() {
		return keyPairs;
	}

	public void putProperties(Hashtable properties) {
		this.properties = properties;
	}

	public Hashtable getProperties() {
		return properties;
	}

	public void putPropertyTypes(Hashtable propertyTypes) {
		this.propertyTypes = propertyTypes;
	}

	public String toString() {
		return "{" + name + " of " + className + ": properties " + properties + ", types " + propertyTypes
			+ ", key pairs " + (keyPairs == null ? 0 : keyPairs.length) + " bytes}";
	}
}
