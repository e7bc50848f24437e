package com.ibm.sysmgt.cim;

import java.util.Vector;

/**
 * A DataSetCIM that also carries the protected fields of a profile and the instances to create
 * and to delete.
 */
public class DataSetCIM2 extends DataSetCIM {

	// Empty until set: the push walks it without a null check.
	private Vector protectedFields = new Vector();

	// DataSetCIMInstances to create and to delete.
	private Vector create = null;
	private Vector delete = null;

	public void setProtectedFields(Vector protectedFields) {
		this.protectedFields = protectedFields;
	}

	public Vector getProtectedFields() {
		return protectedFields;
	}

	public void setCreate(Vector create) {
		this.create = create;
	}

	public Vector getCreate() {
		return create;
	}

	public void setDelete(Vector delete) {
		this.delete = delete;
	}

	public Vector getDelete() {
		return delete;
	}

	public String toString() {
		return super.toString() + "protected fields: " + protectedFields + "\n"
			+ "create: " + create + "\n"
			+ "delete: " + delete + "\n";
	}
}
