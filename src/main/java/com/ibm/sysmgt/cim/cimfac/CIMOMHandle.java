/*
 * Declares the operations callers run against a CIM object manager. They cover queries, instance
 * enumeration, reading, writing, creating and deleting instances, fetching a class, invoking
 * methods, and walking associations and references. Every method takes a CIMObjectPath naming its
 * target and reports failure as CIMException. This lets the handle that CIMClientFactory returns
 * pass each call to a WBEM client unchanged.
 */
package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The connection to the CIM object manager (CIMOM) of one namespace, as CIMClientFactory opens it.
 */
public interface CIMOMHandle {

	public Enumeration execQuery(CIMObjectPath path, String query, int queryLanguage) throws CIMException;

	public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException;

	/**
	 * The longer form of enumInstances, which adds switches for qualifiers and class origin and a
	 * list restricting the returned properties.
	 */
	public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
		boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;

	public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException;

	public void setInstance(CIMObjectPath path, CIMInstance instance) throws CIMException;

	public void createInstance(CIMObjectPath path, CIMInstance instance) throws CIMException;

	public void deleteInstance(CIMObjectPath path) throws CIMException;

	public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException;

	/**
	 * The caller supplies outParams to receive the method's output parameters; the returned
	 * CIMValue is the method's own return value.
	 */
	public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams)
		throws CIMException;

	public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role,
		String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
		throws CIMException;

	public Enumeration references(CIMObjectPath path, String resultClass, String role,
		boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
}
