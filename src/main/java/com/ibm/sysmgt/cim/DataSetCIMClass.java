package com.ibm.sysmgt.cim;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One CIM class of a DataSetCIM: its instances, the names of its properties with their
 * qualifiers, the names of the method parameters added to it, and its method names.
 */
public class DataSetCIMClass implements Serializable {

	// DataSetCIMInstances.
	private Vector instances = null;
	private Vector propertyNames = null;
	// Property name to a table of qualifier name to value.
	private Hashtable qualifiers = null;
	private Vector inputPropertyNames = null;
	private Vector methodNames = null;

	public void putInstances(Vector instances) {
		this.instances = instances;
	}

	public Vector getInstances() {
		return instances;
	}

	public void putPropertyNames(Vector propertyNames) {
		this.propertyNames = propertyNames;
	}

	public void putQualifiers(Hashtable qualifiers) {
		this.qualifiers = qualifiers;
	}

	public void putInputPropertyNames(Vector inputPropertyNames) {
		this.inputPropertyNames = inputPropertyNames;
	}

	public void putMethodNames(Vector methodNames) {
		this.methodNames = methodNames;
	}

	public String toString() {
		return "properties " + propertyNames + ", input properties " + inputPropertyNames
			+ ", methods " + methodNames + ", qualifiers " + qualifiers + ", instances " + instances;
	}
}
