/*
 * Opens a connection to a CIM object manager and hides it behind the CIMOMHandle interface.
 * getClient builds a WBEM CIMClient from a namespace, a user principal and a password credential,
 * then wraps it in a private ClientHandle. Each ClientHandle method passes its arguments unchanged
 * to the client method of the same name and returns that method's result. CIMException thrown by
 * the client reaches the caller untouched. A handle holds only its one client, so callers never
 * see the client type.
 */
package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.client.CIMClient;
import com.sun.wbem.security.LocalPasswordCredential;
import com.sun.wbem.security.UserPrincipal;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Opens CIMOM connections: each handle hands its calls on to a WBEM CIMClient.
 */
public class CIMClientFactory {

	/**
	 * Opens a client on a namespace for a user.
	 * @throws CIMException when the namespace cannot be opened.
	 */
	public static CIMOMHandle getClient(CIMNameSpace nameSpace, UserPrincipal principal,
		LocalPasswordCredential credential) throws CIMException {
		// The connection is made in the CIMClient constructor, so a CIMException raised there
		// reaches the caller and no handle is returned.
		return new ClientHandle(new CIMClient(nameSpace, principal, credential));
	}

	/**
	 * Private, so callers depend only on CIMOMHandle. It adds no checks, caching or conversion, so
	 * exceptions and results come straight from the client.
	 */
	private static class ClientHandle implements CIMOMHandle {

		/**
		 * The one client this handle wraps; it is set in the constructor and never replaced.
		 */
		private CIMClient client;

		ClientHandle(CIMClient client) {
			this.client = client;
		}

		public Enumeration execQuery(CIMObjectPath path, String query, int queryLanguage) throws CIMException {
			return client.execQuery(path, query, queryLanguage);
		}

		public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException {
			return client.enumInstances(path, deep, localOnly);
		}

		public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
			return client.enumerateInstances(path, deep, localOnly, includeQualifiers, includeClassOrigin, propertyList);
		}

		public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException {
			return client.getInstance(path, localOnly);
		}

		public void setInstance(CIMObjectPath path, CIMInstance instance) throws CIMException {
			client.setInstance(path, instance);
		}

		public void createInstance(CIMObjectPath path, CIMInstance instance) throws CIMException {
			client.createInstance(path, instance);
		}

		public void deleteInstance(CIMObjectPath path) throws CIMException {
			client.deleteInstance(path);
		}

		public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
			return client.getClass(path, localOnly);
		}

		/**
		 * The outParams Vector itself is handed to the client, so whatever the client adds to it
		 * is visible to the caller after the call returns.
		 */
		public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams)
			throws CIMException {
			return client.invokeMethod(path, methodName, inParams, outParams);
		}

		public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role,
			String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws CIMException {
			return client.associators(path, assocClass, resultClass, role, resultRole,
				includeQualifiers, includeClassOrigin, propertyList);
		}

		public Enumeration references(CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
			return client.references(path, resultClass, role, includeQualifiers, includeClassOrigin, propertyList);
		}
	}
}
