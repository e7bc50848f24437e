/*
 * Stand-in for the WBEM client API's instance, written from this project's callers.
 * Its name is its object path text; its keys are the properties with a Key qualifier.
 */
package com.sun.wbem.cim;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

public class CIMInstance implements Serializable {

	private String className;
	private Vector properties;

	public CIMInstance(String className, Vector properties) {
		this.className = className;
		this.properties = properties;
	}

	public String getClassName() {
		return className;
	}

	/** The object path text, such as Class.Key1="v",Key2=5. */
	public String getName() {
		return new CIMObjectPath(className, getKeyValuePairs()).toString();
	}

	/** The CIMProperties that have a Key qualifier. */
	public Vector getKeyValuePairs() {
		Vector keys = new Vector();
		for (int i = 0; i < properties.size(); i++) {
			if (((CIMProperty)properties.elementAt(i)).isFlagSet("Key"))
				keys.addElement(properties.elementAt(i));
		}
		return keys;
	}

	/** The CIMProperties. */
	public Vector getProperties() {
		return properties;
	}

	public CIMProperty getProperty(String name) {
		return (CIMProperty)CIMTypedElement.find(properties, name);
	}

	/** Sets the value of the property of that name, if the instance has one. */
	public void setProperty(String name, CIMValue value) {
		CIMProperty p = getProperty(name);
		if (p != null)
			p.setValue(value);
	}

	/** A copy holding only the listed properties, without their qualifiers unless asked for. */
	public CIMInstance filterProperties(String[] propertyList, boolean includeQualifiers, boolean includeClassOrigin) {
		Vector v = new Vector();
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty)properties.elementAt(i);
			if (Arrays.asList(propertyList).contains(p.getName()))
				v.addElement(new CIMProperty(p.getName(), p.getType(), p.getValue(),
						includeQualifiers ? p.getQualifiers() : new Vector()));
		}
		return new CIMInstance(className, v);
	}

	public String toString() {
		return "instance of " + className + " " + properties;
	}
}
