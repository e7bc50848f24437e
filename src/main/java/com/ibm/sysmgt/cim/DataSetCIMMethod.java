package com.ibm.sysmgt.cim;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A method to invoke through a put: a CIM method of a class, or a program when the class name is
 * "command". The put fills in its outputs and sets its execute flag.
 */
public class DataSetCIMMethod implements Serializable {

	private String className = null;
	private String methodName = null;
	private Hashtable inputParameters = null;
	private Hashtable outputParameters = null;
	// A String, or a Vector of Strings for an array.
	private Object outputValue = null;
	private boolean executeFlag = false;
	// The instance of an instance method; null for a static method.
	private DataSetCIMInstance instance = null;

	public void putClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public void putMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void putInputParameters(Hashtable inputParameters) {
		this.inputParameters = inputParameters;
	}

	public Hashtable getInputParameters() {
		return inputParameters;
	}

	public void putOutputParameters(Hashtable outputParameters) {
		this.outputParameters = outputParameters;
	}

	public Hashtable getOutputParameters() {
		return outputParameters;
	}

	public void putOutputValue(Object outputValue) {
		this.outputValue = outputValue;
	}

	public Object getOutputValue() {
		return outputValue;
	}

	public void putExecuteFlag(boolean executeFlag) {
		this.executeFlag = executeFlag;
	}

	public boolean getExecuteFlag() {
		return executeFlag;
	}

	public void putInstance(DataSetCIMInstance instance) {
		this.instance = instance;
	}

	public DataSetCIMInstance getInstance() {
		return instance;
	}

	public String toString() {
		StringBuffer outputs = new StringBuffer();
		for (Enumeration e = outputParameters == null ? new Hashtable().keys() : outputParameters.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object value = outputParameters.get(key);
			// A command's output comes as bytes.
			outputs.append(key + "=" + (value instanceof byte[] ? new String((byte[])value) : value) + " ");
		}
		return "{" + className + "." + methodName + " input " + inputParameters + ", output " + outputs
			+ ", value " + outputValue + ", executed " + executeFlag + ", instance " + instance + "}";
	}
}
