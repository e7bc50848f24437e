/*
 * Part of the stand-in for the WBEM client API, written from this project's callers: the name,
 * type and qualifiers that properties, parameters and methods share.
 */
package com.sun.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

abstract class CIMTypedElement implements Serializable {

	private String name;
	private CIMDataType type;
	private Vector qualifiers;

	CIMTypedElement(String name, CIMDataType type, Vector qualifiers) {
		this.name = name;
		this.type = type;
		this.qualifiers = qualifiers;
	}

	public String getName() {
		return name;
	}

	public CIMDataType getType() {
		return type;
	}

	/** The CIMQualifiers. */
	public Vector getQualifiers() {
		return qualifiers;
	}

	/** The qualifier of that name, in any case, or null. */
	public CIMQualifier getQualifier(String name) {
		for (int i = 0; i < qualifiers.size(); i++) {
			if (((CIMQualifier)qualifiers.elementAt(i)).getName().equalsIgnoreCase(name))
				return (CIMQualifier)qualifiers.elementAt(i);
		}
		return null;
	}

	/** Whether the flag qualifier of that name is set. */
	public boolean isFlagSet(String name) {
		CIMQualifier q = getQualifier(name);
		return q != null && Boolean.TRUE.equals(q.getValue().getValue());
	}

	/** Finds the element of that name, in any case, in a Vector of elements, or null. */
	static CIMTypedElement find(Vector elements, String name) {
		for (int i = 0; i < elements.size(); i++) {
			if (((CIMTypedElement)elements.elementAt(i)).getName().equalsIgnoreCase(name))
				return (CIMTypedElement)elements.elementAt(i);
		}
		return null;
	}
}
