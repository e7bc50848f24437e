/*
 * Stand-in for the WBEM client API's class, written from this project's callers.
 * It holds its inherited properties and methods ahead of its own.
 */
package com.sun.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

public class CIMClass implements Serializable {

	private String name;
	private String superClass;
	private Vector properties;
	private Vector methods;

	public CIMClass(String name, String superClass, Vector properties, Vector methods) {
		this.name = name;
		this.superClass = superClass;
		this.properties = properties;
		this.methods = methods;
	}

	public String getName() {
		return name;
	}

	/** The name of the superclass, or null. */
	public String getSuperClass() {
		return superClass;
	}

	/** The CIMProperties. */
	public Vector getProperties() {
		return properties;
	}

	/** The CIMMethods. */
	public Vector getMethods() {
		return methods;
	}

	public CIMProperty getProperty(String name) {
		return (CIMProperty)CIMTypedElement.find(properties, name);
	}

	public CIMMethod getMethod(String name) {
		return (CIMMethod)CIMTypedElement.find(methods, name);
	}

	/** A new instance holding this class's properties, with their qualifiers and no values. */
	public CIMInstance newInstance() {
		Vector v = new Vector();
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty)properties.elementAt(i);
			v.addElement(new CIMProperty(p.getName(), p.getType(), null, new Vector(p.getQualifiers())));
		}
		return new CIMInstance(name, v);
	}
}
