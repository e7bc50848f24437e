package com.ibm.sysmgt.cim;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The relational like container of CIM data that travels between the agent and its callers:
 * the classes, each under its name, the invoked methods, the instances to update and the start
 * object of a query.
 */
public class DataSetCIM implements Serializable {

	// Class names and classes are kept in two parallel Vectors, in the order they were added.
	private Vector classNames = new Vector();
	private Vector classes = new Vector();

	// The DataSetCIMMethods invoked, or to invoke.
	private Vector methods = null;

	// The DataSetCIMInstances to update, keyed by their names.
	private Hashtable update = null;

	// A WQL String, a Vector of them, or a Vector {"getInstance", class, key, value, ...}.
	private Object startObject = null;

	private boolean debugStatus = false;
	private int debugLevel = 0;

	/**
	 * Adds a class under its name.
	 */
	public void addClass(String className, DataSetCIMClass dataSetCIMClass) {
		classNames.addElement(className);
		classes.addElement(dataSetCIMClass);
	}

	public Vector getDataSetCIMClassNames() {
		return classNames;
	}

	public Vector getDataSetCIMClasses() {
		return classes;
	}

	public void setMethod(Vector methods) {
		this.methods = methods;
	}

	public Vector getMethod() {
		return methods;
	}

	public void setUpdate(Hashtable update) {
		this.update = update;
	}

	/**
	 * @return The instances to update, or null when there are none.
	 */
	public Hashtable getUpdate() {
		return update;
	}

	public void setStartObject(Object startObject) {
		this.startObject = startObject;
	}

	public Object getStartObject() {
		return startObject;
	}

	public void setDebugStatus(boolean debugStatus) {
		this.debugStatus = debugStatus;
	}

	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DataSetCIM: debug = " + debugStatus + " : level = " + debugLevel + "\n");
		sb.append("start object: " + startObject + "\n");
		for (int i = 0; i < classes.size(); i++) {
			sb.append("class " + classNames.elementAt(i) + ": " + classes.elementAt(i) + "\n");
		}
		sb.append("methods: " + methods + "\n");
		sb.append("update: " + update + "\n");
		return sb.toString();
	}
}
