/*
 * Runs scripted reads and writes against a CIM object manager through the handle held in m_Client.
 * Query parses a script with CimScriptParser and walks its groups in order, gathering instances by
 * WQL or enumeration, optionally following associations, and adds them to a DataSetCIMGenerator;
 * it can also serialize the result to a stream. Put applies a DataSetCIM in a fixed order
 * (deletes, creates, updates, then method calls), and a method of the "command" pseudo-class runs
 * as an external process. HealthUpdate scans a directory of .script files and records a health
 * level and a presence flag on each parser. Whenever a class lives in another namespace, m_Client
 * is replaced by a new handle, so later calls on the same engine keep the last namespace that was
 * opened.
 */
package com.ibm.sysmgt.cim;

import com.ibm.sysmgt.cim.cimfac.CIMClientFactory;
import com.ibm.sysmgt.cim.cimfac.CIMOMHandle;
import com.ibm.sysmgt.utils.Log;
import com.ibm.sysmgt.utils.RecordPlay;
import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMDateTime;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMParameter;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMQualifier;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt16;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt64;
import com.sun.wbem.cim.UnsignedInt8;
import com.sun.wbem.security.LocalPasswordCredential;
import com.sun.wbem.security.LocalUserPrincipal;
import com.sun.wbem.security.UserPrincipal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One engine wraps one current CIMOMHandle, which changes with the namespaces its calls visit,
 * plus the security level and principal used for commands and new handles.
 */
public class CimEngine {

	// Properties
	
	private String CMD_CLASS = "command";
	/**
	 * Keys read from a command method's input table. The "arguments" entry is one string appended
	 * to the command name. The numbered "argument0", "argument1", … entries instead form a
	 * separate argument array. CMD_CLASS above is the class name that marks a method as an
	 * external command rather than a CIM method.
	 */
	private String CMD_ARGUMENTS = "arguments";
	private String CMD_ARGUMENT = "argument";
	private String CMD_INPUT = "input";
	/**
	 * Keys of the output table that is put on a command method: the captured standard output bytes
	 * and the exit code.
	 */
	private String CMD_OUTPUT = "output";
	private String CMD_RETURN = "return";
	/**
	 * Key whose value must be a String[] of NAME=value entries, which become the child process
	 * environment; the key text must match exactly, spelling included.
	 */
	private String CMD_ENV = "enviroment";

        /**
         * Passed to every external command as the environment entry SECURITY_LEVEL=<value>; it
         * stays 0 when the single-argument constructor is used.
         */
        private int m_security_level = 0;
        /**
         * Principal used by changeNameSpace for every new handle; only the three-argument
         * constructor replaces it, and only with a non-null principal.
         */
        private UserPrincipal m_userPrincipal = new LocalUserPrincipal();

	//---------------------------------------------
	// Constructors
	//---------------------------------------------

	public CimEngine(CIMOMHandle client, int security_level)
	{
		// The handle is kept as given; logging to CimEngine.log starts only when TRACE was set
		// when the class loaded.
		m_Client = client;
                m_security_level = security_level;
		if (TRACE) 
			StartLogging("CimEngine.log", TRACELEVEL);
	}

        /**
         * A null principal keeps the default LocalUserPrincipal instead of clearing it.
         */
        public CimEngine(CIMOMHandle client, int security_level, UserPrincipal p)
        {
                m_Client = client;
                m_security_level = security_level;
                if (p != null) {
                        m_userPrincipal=p;
                }
                if (TRACE)
                        StartLogging("CimEngine.log", TRACELEVEL);
        }

	/**
	 * Without a security level, commands run by Put receive SECURITY_LEVEL=0.
	 */
	public CimEngine(CIMOMHandle client)
	{
		m_Client = client;
		if (TRACE) 
			StartLogging("CimEngine.log", TRACELEVEL);
	}

	//---------------------------------------------
	// API Functions
	//---------------------------------------------
	
	public void Delete(DataSetCIMGenerator dsCIMGen, DataSetCIM dsCIM)
	{
	}

	/**
	 * Get and Delete have empty bodies, so calling them has no effect.
	 */
	public void Get(DataSetCIMGenerator dsCIMGen, DataSetCIM dsCIM)
	{
	}

	/**
	 * Get Associated key values of the score class. 
	 * These processing is done recursively.
	 */
	private void getAssociations(Object groupId, CIMInstance scoreInstance, CimScriptParser scriptParser, DataSetCIMGenerator dsCIMGen, boolean forced) throws IOException {
		// The instance name is used as the object path inside the ASSOCIATORS OF query built
		// below.
		String ScoreValue = scoreInstance.getName();
		Enumeration eobjs = null;
		Vector propVector;
		Log.Debug(9, "getAssociations : "+groupId+" : "+ScoreValue); 
		Integer assocIndex;
		String assocClass;
		int parentAssocIndex;
		// groupId must be an Integer. Child association slots are numbered groupId*10 to
		// groupId*10+9; for example, group 3 probes 30 to 39 and stops at the first slot with no
		// association class. Each associated instance found then recurses with its own slot, so
		// slot 34 probes 340 to 349.
		parentAssocIndex = ((Integer)groupId).intValue();
		parentAssocIndex *= 10;
		for ( int i = parentAssocIndex; i < parentAssocIndex + 10; i++ ) {
			assocIndex = new Integer(i);
			assocClass = scriptParser.getAssocClass(assocIndex);
			if ( assocClass == null ) 
				break;
			Log.Debug(9, "getAssocClass " +assocClass ); 
			// Example: a name X and association class A give "ASSOCIATORS OF {X} WHERE AssocClass
			// = A".
			String query = "ASSOCIATORS OF {"+ScoreValue+"} WHERE AssocClass = "+assocClass;
			try {
				// A query that throws is only logged; the loop goes on to the next slot.
				eobjs = m_Client.execQuery(new CIMObjectPath(), query, 16);
			} catch (CIMException e) {
				Log.Debug(9, e.toString()); 
			}
			if (eobjs != null) {
					Vector cVector = new Vector();
					propVector = new Vector();
					while (eobjs.hasMoreElements()) {
						String[] propList;
						CIMInstance resultObj = (CIMInstance)eobjs.nextElement();
						Vector assocPropUtil = scriptParser.getAssocProperties(assocIndex);
						// The property list for the slot is reread for each associated instance,
						// so propVector gets the same names once per instance.
						propList = new String[assocPropUtil.size()];
						for (int m=0;m<assocPropUtil.size(); m++ ) {
							propList[m] = (String)assocPropUtil.elementAt(m);
							propVector.addElement(assocPropUtil.elementAt(m));
						}
						// Only the script-listed properties are kept, and the filtered copy is
						// what is stored and passed to the recursive call.
						CIMInstance propInstance = resultObj.filterProperties(propList, true, true);
						cVector.addElement(propInstance);
						getAssociations(assocIndex, propInstance, scriptParser, dsCIMGen, forced);
						// Asks for garbage collection after every associated instance whenever the
						// slot index is a multiple of 5.
						if ( i % 5 == 0 ) {
							System.gc();
						}
					}
					// All filtered instances of this slot go in as one class, with the slot's
					// property qualifiers and no methods.
					dsCIMGen.addClass(assocClass, cVector, propVector, scriptParser.getAssocPropQualHashtable(assocIndex), null );
			}
		}
	}

	/**
	 * Returns the highest CurrentState among health instances whose ObjectPath text equals the
	 * name of one of the result instances; 0 if healthEnum is null or nothing matches.
	 */
	public byte getClassHealth(String className, Enumeration resultEnum, Enumeration healthEnum, Vector inadequates) {
		byte hvLevel = 0;
		if (healthEnum != null) 
		{
			// The results are copied into a Vector because an Enumeration can be walked only once,
			// and every health instance needs a full pass over them.
			Vector results = new Vector();
			while (resultEnum.hasMoreElements())
				results.addElement(resultEnum.nextElement());
			while (healthEnum.hasMoreElements())
			{
				CIMInstance resultObj = (CIMInstance)healthEnum.nextElement();
				// CurrentState is read as a String and parsed by Integer.decode, so hex "0x10"
				// gives 16. byteValue keeps only the low 8 bits, so 300 becomes 44.
				Integer hv = Integer.decode((String)resultObj.getProperty("CurrentState").getValue().getValue());
				byte chv = hv.byteValue();
				String op = (String)resultObj.getProperty("ObjectPath").getValue().getValue();
				Log.Debug(6, op+" : "+chv);
				// A zero state cannot raise the level, so these instances skip the comparison
				// loop.
				if ( chv == 0 ) 
					continue;

				Enumeration e = results.elements();
				while (e.hasMoreElements())
				{
					CIMInstance instanceObj = (CIMInstance)e.nextElement();
					// Matching is exact string equality between the health instance's ObjectPath
					// and the instance name. The break after a match means each health instance
					// counts at most once.
					String fullName = instanceObj.getName();

					Log.Debug(9, " =? "+instanceObj.getName());
					// Check keys   
					if(op.equals(fullName))
					{
						// high health level of instance
						if (chv > hvLevel) 
							hvLevel = chv;
						// When a collection vector is given, it receives the matched health
						// instances, not the result instances.
						if (inadequates != null && chv > 0)
							inadequates.addElement(resultObj);
						break; 
					}
				} /* End of while */
			} /* End of while */
		} /* End of if */
		// Example: states 0, 2 and 5, with only the 2 and 5 instances matched, return 5.
		return hvLevel;
	}
	

	/**
	 * Get Health of the UMS script. 
	 * setHealth is hard code.
	 */
	public void getHealth (CimScriptParser scriptParser) {
		Enumeration eobjs = null;
		CIMInstance resultObj;
		byte hvLevel = 0;
		Log.Debug(8, "start getHealth"); 
		// For health class
		try {
			// Reads every component health instance in the current namespace of m_Client. A failed
			// query is logged, and the level stays 0.
			eobjs = m_Client.execQuery(new CIMObjectPath(), "SELECT * FROM IBMPSG_UMSComponentHealth", 16);
		} catch (CIMException e) {
			Log.Error( e.toString() );
		}
		
		// Compare keys 
		if (eobjs != null) {
			while (eobjs.hasMoreElements()) {
				Log.Debug(8, "1 getHealth");
				resultObj = (CIMInstance)eobjs.nextElement();
				// The maximum of all CurrentState values is kept; this path does no matching
				// against other instances.
				String hv = resultObj.getProperty("CurrentState").getValue().getValue().toString();
				Integer thv = Integer.decode(hv);
				byte chv = thv.byteValue();
				Log.Debug(8, "HV = "+chv);
				if (chv > hvLevel)
					hvLevel = chv;
			}
		}
		Log.Debug(8, "end getHealth"); 
		// The stored level is HEALTH_GOOD plus the maximum state, cast to byte. For example, no
		// instances leave HEALTH_GOOD unchanged, and a maximum of 2 gives HEALTH_GOOD+2.
		scriptParser.setHealthLevel ( (byte)(CimScriptParser.HEALTH_GOOD+hvLevel) );
	} /* End of getHealth */

	/**
	 * Get health of the UMS script. 
	 */
	private void getScriptHealth(CimScriptParser scriptParser) {
		String healthClass = null;
		String className = null;
		Enumeration eobjs = null;
		Enumeration resultEnum;
		Enumeration healthEnum;
		Object groupId;
		byte hvLevel = 0; /* Default to Normal */

		// Groups of the script are checked one by one. Their highest matched state, over all
		// groups, becomes the script's health level.
		Log.Debug(5, "** getScriptHealth");

		// skip check when not posible.
		if ( !scriptParser.getHealth() ) {
			Log.Debug(5, "Skip Health Query");
			return;
		}

		// For health class
		eobjs = scriptParser.getGroupIds(); 
		// Only groups that name a health class take part; the others leave the level untouched.
		while (eobjs.hasMoreElements()) 
		{
			groupId = eobjs.nextElement();
			healthClass = scriptParser.getHealthClass(groupId);
			if ( healthClass != null ) {
				String nameSpace = scriptParser.getNamespace(groupId);
				try { 
					// A local handle is opened for the group's namespace, so m_Client is not
					// switched by this method.
					CIMOMHandle client = changeNameSpace(nameSpace);
					String query = "SELECT * FROM "+healthClass;
					healthEnum = client.execQuery(new CIMObjectPath(), query, 16);
					// The group's own class is queried only when at least one health instance
					// exists, since getClassHealth could match nothing otherwise.
					if ( healthEnum.hasMoreElements() ) {
						className = scriptParser.getClass(groupId); 
			 			query = "SELECT * FROM "+className;
						resultEnum = client.execQuery(new CIMObjectPath(), query, 16);
						if (resultEnum != null) {
							// The inadequates vector is null, so only the maximum level is used.
							byte chv = getClassHealth(className, resultEnum, healthEnum, null);
							if (chv > hvLevel) 
								hvLevel = chv;
						} 
					}
				} catch (CIMException e) {
					// A CIMException ends the check for this group only; later groups are still
					// examined.
					Log.Error( e.toString() );
				}
			}
		}
		// Same encoding as getHealth: HEALTH_GOOD plus the highest state found. When no group
		// matched, the result is HEALTH_GOOD.
		scriptParser.setHealthLevel ( (byte)(CimScriptParser.HEALTH_GOOD+hvLevel) );

	} /* End of getScriptHealth */
	
	/**
	 * Entry point of Health Update job.
	 */
	public void HealthUpdate (File dirScript) {
		// Logging goes to CimHealth.log at the level given by the integer system property read
		// here, 0 when it is unset. This happens whether or not TRACE is set.
		StartLogging("CimHealth.log", Integer.getInteger("IBM_UMS_DEBUG", 0).intValue());
		// The directory must exist and be a directory; otherwise the error is logged and nothing
		// else happens.
		Log.Debug(5, "HealthUpdate");

		// Check GetDir 
		if (dirScript.exists() == false || dirScript.isDirectory() == false) {
			Log.Error("Invalid sript directory: {"+dirScript+"}");
			return;
		}

		// Get Files
		String[] filelist = dirScript.list();
		// Entries are handled one at a time, and each script gets its own parser.
		for (int i=0; i<filelist.length; i++ ) {
			// Only names ending in ".script", in any letter case, are processed; unreadable files
			// and subdirectories are skipped next.
			String fileName = filelist[i];
			// Get Script
			if (fileName.toLowerCase().endsWith(".script") == false) {
				continue;
			}
			Log.Debug(fileName);

			File scriptFile = new File(dirScript, fileName);
			if (scriptFile.exists() == false || scriptFile.canRead() == false ||
				scriptFile.isDirectory() == true) {
				continue;
			}

  			CimScriptParser scriptParser = new CimScriptParser(scriptFile);
			// Names beginning with "health" (case-sensitive) use the global component health
			// query; every other script is measured group by group.
			Log.Debug("Filename = {"+fileName+"}");
			
			// Measure Health with script
			if ( fileName.startsWith("health") ) {
  	  			getHealth (scriptParser);
			} else {
  	  			getScriptHealth (scriptParser);
			}

			/* Script Presence Check */
			// Get Presence class from CimScriptParser 
			Log.Debug(5, "** getScriptPresence");
			String presenceClass = null;
			Enumeration eobjs = null;
			boolean pvalue;
			// Presence is true when the presence class has at least one instance in the current
			// m_Client namespace. A CIMException leaves the presence flag unset on the parser.
			if ( (presenceClass = scriptParser.getPresenceClass() ) != null) {
				pvalue = false;
				try {
					eobjs = m_Client.execQuery(new CIMObjectPath(), "SELECT * FROM "+presenceClass, 16);
					if ( eobjs.hasMoreElements() ) 
						pvalue = true;
					scriptParser.setPresence(pvalue);
				} catch (CIMException e) {
					Log.Error( e.toString() );
				}
			} /* End of if */

		} /* End of for */

	} /* End of HealthUpdate */

	public void Invoke(DataSetCIMGenerator dsCIMGen, DataSetCIM dsCIM)
	{
        }
	
	/**
	 * Command-line entry point: args[0] is the script directory, and the handle connects to
	 * localhost's default namespace with local credentials.
	 */
	public static void main (String[] args) throws CIMException {
		new CimEngine(CIMClientFactory.getClient(new CIMNameSpace("localhost", CimScriptParser.NAMESPACE_DEFAULT), new LocalUserPrincipal(), new LocalPasswordCredential())).HealthUpdate(new File(args[0]));
	}

	/**
	 * With no script file, no script permission or writability checks run, and methods already
	 * marked executed are not rerun.
	 */
	public void Put(DataSetCIMGenerator dsCIMGen, DataSetCIM dsCIM)
	{
		Put(dsCIMGen, dsCIM, (File)null);
	}
	
	/**
	 * Put without forcing methods that were already executed.
	 */
	public void Put(DataSetCIMGenerator dsCIMGen, DataSetCIM dsCIM, File scriptFile) {
		// fForce false means a method whose execute flag is already true is skipped.
		Put(dsCIMGen, dsCIM, scriptFile, false);
	}

	/**
	 * Put DataSetCIM
	 */
	public void Put(DataSetCIMGenerator dsCIMGen, DataSetCIM dsCIM, File scriptFile, boolean fForce) {
		// Applies a DataSetCIM in a fixed order: presence check, deletes, creates, updates, then
		// method calls. The current namespace is tracked in nameSpace, and m_Client is swapped
		// through changeNameSpace whenever a class maps to a different one.
		CIMClass cimClass;
		boolean bPresent;
		String superClassName = null;
    		String nameSpace = null;
			String currentClassName;

		CimScriptParser cimScriptParser;
		boolean fScriptDriven = false;

		// A script file turns on script security: every deleted, created or updated class (or one
		// of its superclasses) must be in the script, and updated properties must be writable
		// there.
		if ( scriptFile != null ) {
			fScriptDriven = true; // Force script security
		}

        	if (TRACE) 
			Trace(8, 1, "scriptFile : "+scriptFile);

		if (TRACE) Trace(8, 1, "====== PUT data =============================");
		if (TRACE) Trace(8, 1, dsCIM.toString());
		if (TRACE) Trace(8, 1, "====== End of PUT data ======================");
		try
		{	
			// Get script Parser  
			cimScriptParser = null;
			if (fScriptDriven) {
				if (TRACE) Trace(8, 5, "Using UMS script security.");
				// An unreadable or missing script logs an error and returns before dsCIMGen is
				// touched.
				if (scriptFile.exists() && scriptFile.isFile() && scriptFile.canRead()) {
                                        cimScriptParser = new CimScriptParser(scriptFile);
				} else {
					Log.Error("[Cimengine.Put] Script File ot found!"); 
					return;
				}					
			} else {
				cimScriptParser = new CimScriptParser(new File("")); // no script: every lookup gives its default
			}
			//Presence Check

			if (TRACE) Trace(8, 1, "Check presence");
			
			// When the script names a presence class and that class has no instances,
			// setPresent(false) is recorded and Put returns before any change is made.
			bPresent = true;
			String presenceClass = cimScriptParser.getPresenceClass();
			
			if ( presenceClass != null )
			{			
				if (TRACE) Trace(8, 1, "Presence Check Class is : " + presenceClass);
				String cimNamespace = cimScriptParser.getNameSpaceForClass(presenceClass);
				Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
				// The comparison is by reference. When the references differ, a fresh handle from
				// changeNameSpace replaces the engine's shared m_Client.
				if (cimNamespace != nameSpace)
					m_Client = changeNameSpace(cimNamespace);
				nameSpace = cimNamespace;			

				// Only emptiness is tested here; the instances themselves are not used.
				Enumeration presenceEnum = m_Client.enumerateInstances(new CIMObjectPath(presenceClass), true, false, false, true, null);
				if ((presenceEnum == null) || (!presenceEnum.hasMoreElements()))
				{
					// Not present.
					bPresent = false;
					if (TRACE) Trace(8, 1, "Check presence -- failed ");
					dsCIMGen.setPresent(bPresent);
					return;
				}                    
			}
            
			// A null dsCIM is caught only after the presence check, so a failed presence check
			// still reports to dsCIMGen even without data.
			if (TRACE) Trace(8, 1, "Check presence -- passed ");
			// End of Presence Check

			if ( dsCIM == null )  {
				Log.Error("[Cimengine.Put] No XML CIM Document input!");
				return;
			}
			
			// Delete
			Vector delete = null;
			// Delete and create lists exist only on DataSetCIM2; a plain DataSetCIM supplies
			// updates and methods only.
			if (dsCIM instanceof DataSetCIM2)
				delete = ((DataSetCIM2)dsCIM).getDelete();
			if (delete  != null )                   
			{
				if (TRACE) Trace(8, 1, "Put: delete is not null");
				DataSetCIMInstance currentDocInstance = null;
				for (int i = 0; i < delete.size(); i++)
				{
					if (TRACE) Trace(8, 1, "Put");
					currentDocInstance = (DataSetCIMInstance)delete.elementAt(i);
					currentClassName = currentDocInstance.getClassName();
					if (TRACE) Trace(8, 1, "currentClassName:"+currentClassName);
					try 
					{
						if (TRACE) Trace(8, 1, "CurrentDocInstance : " + currentDocInstance.toString());

						CIMObjectPath ObjectPath = new CIMObjectPath(currentClassName);

        					//Deserialize v
            					ByteArrayInputStream byteIn = new ByteArrayInputStream( currentDocInstance.getKeyPairs());
	    					// The key pairs are a Java-serialized Vector of CIMProperty. The loop
	    					// that follows only traces them, and setKeys then uses the same Vector
	    					// as the object path's keys.
	    					Vector v = (Vector)(new ObjectInputStream(byteIn)).readObject();
						for(int j = 0; j < v.size(); j++) {
							String currentPropertyName = ((CIMProperty) (v.elementAt(j))).getName();
							String currentPropertyValue = ((CIMProperty) (v.elementAt(j))).getValue().getValue().toString();
							if (TRACE) Trace(8, 1, "Key (" + currentPropertyName + ", " + currentPropertyValue + ")");
						}
						ObjectPath.setKeys(v);
						if (TRACE) Trace(8, 1, "Key Pairs: " + v.toString());
				
						String cimNamespace = cimScriptParser.getNameSpaceForClass(currentClassName);
						Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
						if (cimNamespace != nameSpace)
							m_Client = changeNameSpace(cimNamespace);
						nameSpace = cimNamespace;			

						// The permission check comes after the namespace switch because
						// isClassInScript walks superclasses through m_Client.
						if (fScriptDriven && !isClassInScript(cimScriptParser, currentClassName)) {
							Log.Error("No permissions for: {"+currentClassName+"}");
							continue;
						}
						// Deletion needs the exact key set; no search for a substitute instance is
						// made here.
						m_Client.deleteInstance(ObjectPath); 
					}
					catch (Exception e) 
					{ 
						// Any failure for one deletion, including deserialization, is traced and
						// the loop moves to the next entry.
						Trace(8, 1, "Object not found: "+ e);
					}

				}
			}
		
						
			// Put..
			Vector create = null;
			if (dsCIM instanceof DataSetCIM2)
				create = ((DataSetCIM2)dsCIM).getCreate();
			if (create  != null )                   
			{
				if (TRACE) Trace(8, 1, "Put: create is not null");
				DataSetCIMInstance currentDocInstance = null;
				for (int i = 0; i < create.size(); i++)
				{
					if (TRACE) Trace(8, 1, "Put");
					currentDocInstance = (DataSetCIMInstance)create.elementAt(i);
					currentClassName = currentDocInstance.getClassName();
					if (TRACE) Trace(8, 1, "currentClassName:"+currentClassName);
					CIMInstance currentCIMInstance = null;
					try 
					{
						String cimNamespace = cimScriptParser.getNameSpaceForClass(currentClassName);
						Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
						if (cimNamespace != nameSpace)
							m_Client = changeNameSpace(cimNamespace);
						nameSpace = cimNamespace;			

						// The new instance comes from the class definition, so its properties
						// carry their declared types for the conversions below.
						currentCIMInstance = m_Client.getClass(new CIMObjectPath(currentClassName), false).newInstance();
					}
					catch(RuntimeException e)
					{
						Trace(8, 1, "Could not make instance: {"+currentClassName+"}"); 
						Log.Exception(e);
					}
					// An instance that could not be built is skipped, and so is a class outside
					// the script when script security is on.
					if (currentCIMInstance == null)
						continue;
					if (fScriptDriven && !isClassInScript(cimScriptParser, currentClassName)) {
						Log.Error("No permissions for: {"+currentClassName+"}");
						continue;
					}

					// Put in the values.

					Hashtable ht = currentDocInstance.getProperties();
					// Each document property is converted from its string (or Vector for array
					// types) to the declared CIM type by str2cimtype.
					for (Enumeration eProp = ht.keys() ; eProp.hasMoreElements() ;)
					{
						String currentPropertyName = (String) eProp.nextElement();
						Object currentPropertyValue = ht.get(currentPropertyName);
						Trace(8, 5, "Put Property: {"+currentPropertyName+"} <= {"+currentPropertyValue + "}");
                					
						try
						{
							// A runtime failure on one property, such as a bad number or a name
							// the class lacks, is logged, and the remaining properties are still
							// set.
							CIMProperty currentProperty = currentCIMInstance.getProperty(currentPropertyName);
							if (currentProperty.getType().isArrayType()) {
								currentCIMInstance.setProperty(currentPropertyName,
															   new CIMValue((Vector) str2cimtype(currentPropertyValue, currentProperty.getType()), currentProperty.getType()));
							}
							else {
								currentCIMInstance.setProperty(currentPropertyName,
															   new CIMValue(str2cimtype(currentPropertyValue, currentProperty.getType()), currentProperty.getType()));
							}
						}
						catch (RuntimeException e)
						{
							Log.Error( e.getMessage() );
							Log.Exception(e);
						}
					}

					// create thisInstance..
					try
					{
						if (TRACE) Trace(8, 5, "currentCIMInstance : " + currentCIMInstance.toString());
						// Create failures are logged per instance and do not stop the rest of Put.
						m_Client.createInstance(new CIMObjectPath(currentClassName), currentCIMInstance);
					}
					catch (Exception e)
					{
						Log.Exception(e);
					}                
				}
			}

			// Updates come from a Hashtable, so their processing order follows its enumeration,
			// not the document order.
			Hashtable instances = dsCIM.getUpdate();
			if (instances != null)
			{
				if (TRACE) Trace(8, 1, "Put: update is not null");
				Enumeration e = instances.elements();
				DataSetCIMInstance currentDocInstance = null;
				while (e.hasMoreElements())
				{
					if (TRACE) Trace(8, 1, "Put");
					currentDocInstance = (DataSetCIMInstance)e.nextElement();
					String currentName = currentDocInstance.getName();
					// Document class names are view names; the script maps them to the real CIM
					// class before any lookup.
					currentClassName = cimScriptParser.getClassNameFromViewName(currentDocInstance.getClassName());
					if (TRACE) Trace(8, 1, "currentDocInstance.Name:"+currentName);
					if (TRACE) Trace(8, 1, "currentClassName:"+currentClassName);

					String objectPath;
				
					// The document name is used only in trace and error messages; the lookup
					// itself uses the deserialized keys.
					objectPath = currentName;

					if (TRACE) Trace(8, 5, "objectPath = {"+objectPath+"}");
					CIMInstance currentCIMInstance = null;
					try
					{
						if (TRACE) Trace(8, 1, "CurrentDocInstance : " + currentDocInstance.toString());
						CIMObjectPath ObjectPath = new CIMObjectPath(currentClassName);

						//Deserialize v
						ByteArrayInputStream byteIn = new ByteArrayInputStream( currentDocInstance.getKeyPairs());
						// Keys are deserialized exactly as in the delete step. A failure here
						// leaves currentCIMInstance null and leads to the search below.
						Vector v = (Vector)(new ObjectInputStream(byteIn)).readObject();
						for(int j = 0; j < v.size(); j++) 
						{
							String currentPropertyName = ((CIMProperty) (v.elementAt(j))).getName();
							String currentPropertyValue = ((CIMProperty) (v.elementAt(j))).getValue().getValue().toString();
							if (TRACE) Trace(8, 1, "Key (" + currentPropertyName + ", " + currentPropertyValue + ")");
						}
						ObjectPath.setKeys(v);
						if (TRACE) Trace(8, 1, "Key Pairs: " + v.toString());
                				
						String cimNamespace = cimScriptParser.getNameSpaceForClass(currentClassName);
						Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
						if (cimNamespace != nameSpace)
							m_Client = changeNameSpace(cimNamespace);
						nameSpace = cimNamespace;			

						// The instance fetched here is modified in place and written back whole
						// with setInstance.
						currentCIMInstance = m_Client.getInstance(ObjectPath, false); 
						if (TRACE) Trace(8, 1, "Object found: {"+objectPath+"}");
					}
					catch (Exception e1)
					{ 
						Trace(8, 1, "Object not found: {"+objectPath+"}:"+ e1);
					}

					// When no instance matches the keys, the first enumerated instance of the
					// class is used instead, unless the script gives the class the option
					// "nosearch".
					if (currentCIMInstance == null)
    					{
						// if not found
						// And if not override option 
						
						String options = cimScriptParser.getOptionsFromClassName(currentClassName);
						// Any option other than exactly "nosearch", including null, allows the
						// search.
						if ( options == null || !options.equals("nosearch") ) {
							if (TRACE) Trace(8, 1, "Searching an instance");
							try
							{
								// The first instance returned is used, and the choice depends on
								// the object manager's enumeration order.
								Enumeration objHandleEnum = m_Client.enumInstances(new CIMObjectPath(currentClassName), true, false);
								// Use first item
								if (objHandleEnum != null && objHandleEnum.hasMoreElements())
									currentCIMInstance = (CIMInstance)objHandleEnum.nextElement();
							}
							catch(RuntimeException e1)
							{
								Trace(8, 1, "Could not make instance: {"+currentClassName+"}"); 
								Log.Exception(e1);
							}
						}
					}

					if (currentCIMInstance != null)
					{
						// Class or Superclass!?

						if (fScriptDriven) {
							// Walks from the class upward until a class that the script lists is
							// found. For example, when B extends A and only A is in the script,
							// superClassName ends as A and decides which properties are writable.
							cimClass = m_Client.getClass(new CIMObjectPath(currentClassName), false);
							superClassName = cimClass.getName();
							while (cimScriptParser.containsClass(superClassName) == false) {
								if ((superClassName = cimClass.getSuperClass()) == null)
									break;
								try {
									cimClass = m_Client.getClass(new CIMObjectPath(superClassName), false);
								} catch (RuntimeException e1) {
									superClassName = null;
									break;
								}
								Trace(8, 5, "SuperClass: {"+superClassName+"}");
							}
						}
						// No script class anywhere up the chain means the whole update is refused.
						if (fScriptDriven && superClassName == null)
							{
								Log.Error("No permissions for: {"+currentClassName+"}");
								continue;
							}


						Trace(8, 5, "Put Class: {"+currentClassName+"}");
						Hashtable ht = currentDocInstance.getProperties();
						for (Enumeration eProp = ht.keys() ; eProp.hasMoreElements() ;)
						{
							String currentPropertyName = (String) eProp.nextElement();
							Object currentPropertyValue = ht.get(currentPropertyName);
						    	currentPropertyName = cimScriptParser.getPropertyFromClassandPropertyView(currentClassName, currentPropertyName);
							// Property view names are mapped to real names first, so both the
							// writable check and setProperty use the CIM property name.
							Trace(8, 5, "Put Property: {"+currentPropertyName+"} <= {"+currentPropertyValue + "}");
                					
							// don't try to write writeBit.
							if (fScriptDriven && (cimScriptParser.isPropertyWritable(superClassName, currentPropertyName) == false))
							{

								if (TRACE) Trace(8, 1, "superClassName :" + superClassName);
								if (TRACE) Trace(8, 1, "currentPropertyName :" + currentPropertyName);
								Log.Error("Attempted to write to nonwritable property!");
								continue;
							}						
				
							try
							{
								CIMProperty currentProperty = currentCIMInstance.getProperty(currentPropertyName);
								if (currentProperty.getType().isArrayType()) {
									currentCIMInstance.setProperty(currentPropertyName,
																   new CIMValue((Vector) str2cimtype(currentPropertyValue, currentProperty.getType()), currentProperty.getType()));
								}
								else {
									currentCIMInstance.setProperty(currentPropertyName,
																   new CIMValue(str2cimtype(currentPropertyValue, currentProperty.getType()), currentProperty.getType()));
								}
							}
							catch (RuntimeException e1)
							{
								Log.Error( e1.getMessage() );
								Log.Exception(e1);
							}
						}

						// thisInstance..
						try
						{
							if (TRACE) Trace(8, 5, "currentCIMInstance : " + currentCIMInstance.toString());
							// A failed write is logged with the document name, and the next update
							// still runs.
							m_Client.setInstance(new CIMObjectPath(currentClassName), currentCIMInstance);

							if (TRACE) Trace(8, 5, "Put: {"+objectPath+"} succesful!");

						}
						catch (Exception e1)
						{	
							Log.Error("Put: {"+objectPath+"} failed!");
							Log.Exception(e1);
						}                
					}
				}
			}
    			
			// Each method runs when fForce is true or its execute flag is still false. Skipped or
			// failed methods keep the flag false, so a later Put may retry them.
			Vector methods = dsCIM.getMethod();
			for ( int i = 0; methods != null && i < methods.size(); i++ ) {
				if (TRACE) Trace(8, i, "Method Invocation");  
				DataSetCIMMethod currentDocMethod = (DataSetCIMMethod)methods.elementAt(i);
				// The class name stored in the method is replaced by the real class name mapped
				// from its view name, and that mapped name is what later calls read.
				if ( fForce == true || currentDocMethod.getExecuteFlag() == false ) {
					// Do Method
					if (fForce == true && TRACE) Trace(8, 1, "Force is on");
					
					// Get rogical class name.
					currentDocMethod.putClassName(cimScriptParser.getClassNameFromViewName(currentDocMethod.getClassName()));
					currentClassName = currentDocMethod.getClassName();

					// When the method is not listed for this class, the script must list it for
					// some superclass; otherwise the method is skipped without being flagged.
					if ( !cimScriptParser.isMethodAvailable(currentClassName, currentDocMethod.getMethodName()) ) {
						try {
							// Check super class
							currentClassName = currentDocMethod.getClassName(); 

							String cimNamespace = cimScriptParser.getNameSpaceForClass(currentClassName);
							Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
							if (cimNamespace != nameSpace)
								m_Client = changeNameSpace(cimNamespace);
							nameSpace = cimNamespace;			


							// Each superclass is fetched in turn through m_Client. The walk ends
							// when the method is found listed for one, or when a class has no
							// superclass.
							cimClass = m_Client.getClass(new CIMObjectPath(currentClassName), false);
							boolean fSecurity = false;
							while ( cimClass != null ) {
								superClassName = cimClass.getSuperClass();
								if ( superClassName == null)
									break;
								if ( cimScriptParser.isMethodAvailable(superClassName, currentDocMethod.getMethodName()) ) {
									fSecurity = true;
									break;
								}
								cimClass = m_Client.getClass(new CIMObjectPath(superClassName), false);
							}
							if ( fSecurity == false ) {
							
								if (TRACE) Trace(8, 1, "Security fails: " + currentDocMethod.getClassName() + "." + currentDocMethod.getMethodName());
								
								continue;
							}
						} catch (Exception e) {
							// Any failure during the superclass walk counts as a denied method.
							if (TRACE) Trace(8, 1, "Security fails(with exception ): " + currentDocMethod.getClassName() + "." + currentDocMethod.getMethodName() + " Exception : "+ e.toString());
							continue;	
						}

					}

					// Check Command or cimMethod
					if ( currentDocMethod.getClassName().equals ( CMD_CLASS ) ) {
						/* Execute Command */
						Runtime rt = Runtime.getRuntime();
						// External commands run from a directory derived from the working
						// directory, with an environment assembled below.
						Process process;
						String fs = System.getProperty("file.separator");
						// Build Method Name
						String methodName = currentDocMethod.getMethodName();
						// Build Arguments
						String[] arglist = null;
						boolean fArguments = false;
						// Command input parameters may be absent; then the method name alone
						// becomes the command line.
						Hashtable inputParm = currentDocMethod.getInputParameters();
						if ( inputParm != null ) {
							// A single "arguments" string is appended after a space and later
							// split on whitespace along with the name.
							String argument = (String)inputParm.get ( CMD_ARGUMENTS );
							if ( argument != null ) {
								methodName = methodName + " " + argument; 
							} else {
								// Numbered arguments must be consecutive from 0. For example,
								// argument0, argument1 and argument3 yield only the first two,
								// because the loop stops at the first missing number.
								argument = (String)inputParm.get(CMD_ARGUMENT+"0");
								if ( argument != null ) {
									fArguments = true;
									int no = 1;
									Vector args = new Vector();
									while (argument != null) {
										args.addElement(argument);
										argument = (String)inputParm.get(CMD_ARGUMENT+no);
										no++;
									}
									// Slot 0 is kept free for the full command path, which is
									// filled in just before exec.
									arglist = new String[args.size()+1];
									for (int j=0; j<args.size(); j++) { 
										arglist[j+1] = (String)args.elementAt(j);
										if (TRACE) Trace(8, 1, "Argument "+j+" is "+arglist[j+1]);
									}
								}
							} 

						}
						// Commands resolve under <working dir>/../httpserv/cgi-bin/. For example,
						// working dir /opt/a/bin gives /opt/a/bin/../httpserv/cgi-bin/.
						String cmdDir = new File("").getAbsolutePath()+fs+".."+fs+"httpserv"+fs+"cgi-bin"+fs;
						String cmdLine = cmdDir+methodName;
						if (TRACE) Trace(8, 1, "Calling command: command line is \""+cmdLine+"\"");
						if (TRACE) Trace(8, 1, "Current Directry is : " + (new File("")).getAbsolutePath() );
						//setting up env Parameters
						String[] env = null;
						// The environment value must be a String[], and a missing input table
						// counts as no environment.
						String[] tmpenv = inputParm == null ? null : (String[]) inputParm.get ( CMD_ENV );
						String credentials = "SECURITY_LEVEL="+m_security_level;
						if ( tmpenv != null ) {
							// The copy has one spare slot at the end for the security level entry.
							env = new String[tmpenv.length + 1]; 
							System.arraycopy ( tmpenv, 0, env, 0, tmpenv.length);
							for (int j=0; j<tmpenv.length; j++ ) {
								if ( env[j].startsWith("SECURITY_LEVEL=") || env[j].startsWith("LD_") )
									env[j] = credentials; // those stay the agent's own
							}
						} else {
							env = new String [1];
						}
						// The last slot always holds SECURITY_LEVEL. Example at level 2:
						// [PATH=/bin, LD_X=y] becomes [PATH=/bin, SECURITY_LEVEL=2,
						// SECURITY_LEVEL=2]. With no supplied entries, the child gets only
						// [SECURITY_LEVEL=2], because a non-null environment array replaces the
						// inherited one.
						env[env.length-1] = credentials;
						if (TRACE) {
							for (int j=0;j < env.length; j++ ) {
								Trace(8, 1, "Environment: "+env[j].toString());
							}
						}
						// Numbered arguments go to exec as separate array elements, so spaces
						// inside one argument are kept.
						if ( fArguments ) {
							arglist[0] = cmdLine;
							if (TRACE) {
								for (int j=0; j<arglist.length; j++) {
									Trace(8, 1, "arglist["+j+"]=["+arglist[j]+"]");
								}
							}
							process = rt.exec(arglist, env);
						} else {
							// Without numbered arguments the line is split on whitespace. For
							// example, "backup -f x" becomes [cmdDir+"backup", "-f", "x"].
							String[] words = methodName.split("\\s+");
							words[0] = cmdDir+words[0];
							process = rt.exec(words,env);
						}
						if (TRACE) Trace(8, 1, "execution started");
						// Standard error is drained on its own thread so the child cannot block on
						// a full error pipe while standard output is read here.
						final InputStream es = process.getErrorStream();
						new Thread() { public void run() { try { es.transferTo(OutputStream.nullOutputStream()); es.close(); } catch (IOException e) {} } }.start();
						InputStream is = process.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int read;
						byte[] buff = new byte[1000];
						if (TRACE) Trace(8, 1, "read standard output");
						// All of standard output is read before waitFor, so a child writing more
						// than the pipe buffer can hold still finishes.
						while (( read = is.read(buff, 0, buff.length)) != -1) {
							if (TRACE) Trace(8, 1, "read standard output");
							out.write(buff, 0, read);
						}
						if (TRACE) Trace(8, 1, "read standard output complete");
						is.close();
						// Blocks until the process exits; the exit code becomes the method's
						// return value.
						int ret = process.waitFor();
						if (TRACE) Trace(8, 1, "execution finished");

        					byte[] output = out.toByteArray();
						Hashtable table = new Hashtable();
        					if (output != null) {
						   if (TRACE) Trace(8, 1, "output :" + out.toString() );
            						table.put(CMD_OUTPUT, output);
        					}
        					// The exit code appears both in the output table and, as a decimal
        					// string, as the output value.
        					table.put(CMD_RETURN, new Integer(ret));    					
        					currentDocMethod.putOutputParameters(table);
					        currentDocMethod.putOutputValue((new Integer(ret)).toString());

					} else {
						// Classe cimMethod 
			
						CIMObjectPath cimObjPath = new CIMObjectPath(currentDocMethod.getClassName());

						// A CIM method resolves its namespace from the mapped class name before
						// the class definition is fetched.
						String cimNamespace = cimScriptParser.getNameSpaceForClass(currentDocMethod.getClassName());
						Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
						if (cimNamespace != nameSpace)
							m_Client = changeNameSpace(cimNamespace);
						nameSpace = cimNamespace;			

            					cimClass = m_Client.getClass(cimObjPath, false); 
						// The declared parameter list drives both the input value order and the
						// mapping of output values.
						Vector methodParameters = cimClass.getMethod(currentDocMethod.getMethodName()).getParameters();
                  			
						DataSetCIMInstance instance = currentDocMethod.getInstance();
						CIMInstance objHandle = null;

						// A method with a document instance is called on that instance; otherwise
						// the class path without keys is used.
						if ( instance != null ) {
							// Instance Method
							if (TRACE) Trace(8, i, "Method InvoKation:Instance Method");
							try {
								// The keys are set on the path before the lookup. If the lookup
								// fails, the path keeps those keys unless deserialization itself
								// failed.
								ByteArrayInputStream byteIn = new ByteArrayInputStream( instance.getKeyPairs());
           							Vector v = (Vector)(new ObjectInputStream(byteIn)).readObject();
								cimObjPath.setKeys(v);
								objHandle = m_Client.getInstance(cimObjPath, false);
           						}catch (Exception e1) {
								Trace(8, 1, "Object not found: {"+cimObjPath+"}:"+ e1);
           						}
        						if (objHandle == null)
        						{
								// As with updates, a missing instance is replaced by a search
								// unless the class option is "nosearch". A script-supplied query
								// is preferred over plain enumeration.
								String options = cimScriptParser.getOptionsFromClassName(currentDocMethod.getClassName());
								if ( options == null || !options.equals("nosearch") ) {
									if (TRACE) Trace(8, 1, "Searching an instance");
									try
									{
										Enumeration objHandleEnum = null;
										// Get Query  
										String query = cimScriptParser.getQueryFromClassName(currentDocMethod.getClassName()); 
										// The query runs on the current m_Client namespace without
										// a namespace switch.
										if ( query != null ) {
											if (TRACE) Trace(8, 1, "Execute a query : "+query);
											objHandleEnum = m_Client.execQuery(new CIMObjectPath(), query, 16);
										} else {

											objHandleEnum = m_Client.enumInstances(new CIMObjectPath(currentDocMethod.getClassName()), true, false);
										}
										// Use first item
										if (objHandleEnum != null && objHandleEnum.hasMoreElements())
											objHandle = (CIMInstance)objHandleEnum.nextElement();
									}
									catch(Exception e1)
									{
										Trace(8, 1, "Could not find an instance: {"+cimObjPath.toString()+"}");
										Log.Exception(e1);
									}
								}

                    						// A found substitute's own keys replace the path's
                    						// keys, so the call targets that instance.
                    						if (objHandle != null)
                    						{
									cimObjPath = new CIMObjectPath(currentDocMethod.getClassName());
									cimObjPath.setKeys(objHandle.getKeyValuePairs());
								}   
							}
						}
						else {
							// Static Method
						}

						// Build InputParameters			
						if (TRACE) Trace(8, i, "Method InvoKation:Build Inputparameters");
           					// Input values follow the declared order of parameters whose IN
           					// qualifier is true. A parameter with no supplied value still gets an
           					// empty CIMValue, so the positions line up.
           					Vector inParms = new Vector();
						Hashtable inputParm = currentDocMethod.getInputParameters();
						for (int j=0; j<methodParameters.size(); j++) {
							CIMParameter methodParm = (CIMParameter) methodParameters.elementAt(j);
							CIMQualifier methodQual = methodParm.getQualifier("IN");
							if (methodQual != null) {
								boolean fQual = ((Boolean) methodQual.getValue().getValue()).booleanValue();
								if (fQual == true) {
									// Input values are looked up by declared parameter name, and a
									// missing input table counts as all missing.
									Object value = inputParm == null ? null : inputParm.get(methodParm.getName());
									if (TRACE) Trace(8, 1, "parameter name : "+methodParm.getName());
									CIMDataType type = methodParm.getType();
									if ( value == null ) {
										if (TRACE) Trace(8, 1, "null value parameter");
                            							inParms.addElement(new CIMValue(null));
									} else if (type.isArrayType()) {
										if (TRACE) Trace(8, 1, "Array value parameter");
                            							inParms.addElement(new CIMValue((Vector)str2cimtype(value, type), type));
									} else {
										if (TRACE) Trace(8, 1, "Sigle value parameter");
										inParms.addElement(new CIMValue(str2cimtype(value,type), type));
									}
								}
							}
						}

            					Vector outParms = new Vector();
            					try
            					{
								// Do Method
								if (TRACE) Trace(8, 0, "invokeMethod("+cimObjPath.toString()+", "+currentDocMethod.getMethodName()+", "+inParms.toString()+", "+outParms.toString());
                    						// The object manager fills outParms, which the loop
                    						// below reads in order.
                    						CIMValue retVal = m_Client.invokeMethod(cimObjPath, currentDocMethod.getMethodName(), inParms, outParms);  

        							Hashtable outParmS = new Hashtable();
								int count = 0;
								// The output values are assumed to follow the declared order of
								// OUT-qualified parameters. For example, (a IN, b OUT, c IN OUT)
								// maps outParms[0] to b and outParms[1] to c.
								if (TRACE) Trace(8, 0, "process output parameters");
									// Build Result
									for (int j=0; j<methodParameters.size(); j++) {
										CIMParameter methodParm = (CIMParameter) methodParameters.elementAt(j);
										CIMQualifier methodQual = methodParm.getQualifier("OUT");
										if (methodQual != null) {
											boolean fQual = ((Boolean) methodQual.getValue().getValue()).booleanValue();
											if (fQual == true) {
												if (TRACE) Trace(8, 0, "process output parameters: add a parameter");
                       										// Each value is turned into a String, or a Vector of
                       										// Strings for arrays, with surrounding quotes
                       										// stripped.
                       										CIMValue value = (CIMValue) outParms.elementAt(count++);
                       										outParmS.put(methodParm.getName(), cimvalue2str(value));        
                   										}
									}
								}
        							currentDocMethod.putOutputParameters(outParmS);
								currentDocMethod.putOutputValue(cimvalue2str(retVal));
            						}
            						catch (CIMException e1) 
							{
           							if (TRACE) Trace(8, 1, "CIMException "+e1.toString());
           							if (TRACE) Log.Exception(e1);
								// A CIMException from the call leaves the execute flag false, so
								// the method counts as not executed and the flag step that follows
								// is skipped.
								continue; // not executed
            						}

					}
	
   
					// Set tag
					currentDocMethod.putExecuteFlag(true);
				}	
			} /* End of for */
			// End of method

			/* Finish Put */
			dsCIMGen.setMethod(methods);
			
		}			
		catch (Exception e)
		{
			// Any other exception ends Put here: the remaining steps and the final setMethod on
			// dsCIMGen are skipped.
			Log.Error("Put Failed"); 	
			Log.Exception(e);
		}
	}

	/**
	 * Is the class, or one of its superclasses, a class of the script?
	 */
	private boolean isClassInScript(CimScriptParser cimScriptParser, String className) throws CIMException {
		// Walks up the superclass chain through m_Client. For example, when C extends B extends A
		// and the script lists A, it checks C, then B, then A and returns true.
		while (className != null && cimScriptParser.containsClass(className) == false)
			className = m_Client.getClass(new CIMObjectPath(className), false).getSuperClass();
		// Reaching a class with no superclass makes className null, which means none of the chain
		// is in the script.
		return className != null;
	}

	/**
	 * Convert CIMValue object to the Java object   
	 */
    	private Object cimvalue2str(CIMValue cimValue) {
        	// Turns a CIM value into what DataSetCIM methods store: a String, a Vector of Strings
        	// for arrays, or the literal text "null" for a missing value.
        	if (cimValue != null) {
			// Array elements are converted one by one; the element count comes from the CIMValue's
			// size.
			if (cimValue.isArrayValue()) {
				Vector strVector = new Vector();
				Vector cimVect = (Vector)cimValue.getValue();
           			for (int i=0; i< cimValue.size(); i++) {
					String str = removeDoubleQuote(cimVect.elementAt(i).toString());
					strVector.addElement(str);
					if (TRACE) Trace(8, 1, cimVect.elementAt(i).toString());
        			}
				return strVector;
			} else {
				// For example, a string value printing as "abc" with quotes becomes abc.
				return removeDoubleQuote(cimValue.toString());
			}
		} else {
			// A missing value becomes the four-character text, not a Java null.
			return "null";
		}
	}

	/**
	 * helper for Convert CIMValue object to the Java object   
	 */
	private String removeDoubleQuote(String str) {
		// Strips at most one quote from each end; inner quotes stay.
		if (str == null || str.length() == 0) return str;
		// A lone quote character becomes the empty string, and the length check below keeps that
		// case from indexing past the end.
		if (str.charAt(0) == '"') 
			str = str.substring(1);
		if (str.length() > 0 && str.charAt(str.length()-1) == '"')
			str = str.substring(0, str.length()-1);
		return str;
	}
	
	/**
	 * Convert Java object to the CIMValue object   
	 */
	private Object str2cimtype(Object oval, CIMDataType type) {
		// Converts document text to the Java object a CIMValue of the given type needs. A Vector
		// is expected for array types and a String for scalars; anything else yields null.
		if (oval == null) return null;
		if (TRACE) Trace(8, 0, "str2cimtype("+oval.toString()+", "+ type.toString() + ")");
		// Array elements are converted one by one with the element type taken from the array type,
		// so each element follows the scalar rules below.
		if (type.isArrayType()) {
			if (TRACE) Trace(8, 0, "Array");
			Vector vArray = (Vector)oval;
			Vector vResult = new Vector();
			// The scalar type is derived from the array type code, so for example an array of
			// UINT16 converts each element as UINT16.
			CIMDataType itype = new CIMDataType(CIMDataType.findSimpleType(type.getType()));
			if (TRACE) Trace(8, 0, "Simple type: " + itype.toString());
			for (int i=0; i <vArray.size(); i++) {
				Object citem =  str2cimtype(vArray.elementAt(i), itype);
				vResult.addElement(citem);
			}
			if (TRACE) Trace(8, 0, "returning: " + vResult.toString() );
			return vResult;
		} else {
			// Only String input is converted for scalar types; any other object returns null.
			if (oval instanceof String) {
				String sval = (String)oval;
				// An empty string means "no value" for every type except STRING, where it stays an
				// empty string.
				if ((type.getType() != CIMDataType.STRING) && (sval.equals(""))) {
					return null;
				} 
				switch (type.getType()) {
				case CIMDataType.UINT8:
					return new UnsignedInt8(sval);
				case CIMDataType.UINT16:
					return new UnsignedInt16(sval);
				case CIMDataType.UINT32:
					return new UnsignedInt32(sval);
				case CIMDataType.UINT64:
					return new UnsignedInt64(sval);
				case CIMDataType.SINT8:
					return new Byte(sval);
				case CIMDataType.SINT16:
					return new Short(sval);
				case CIMDataType.SINT32:
					return new Integer(sval);
				case CIMDataType.SINT64:
					return new Long(sval);
				case CIMDataType.REAL32:
					return new Float(sval);
				case CIMDataType.REAL64:
					return new Double(sval);
				case CIMDataType.BOOLEAN:
					// Boolean parsing gives true only for "true" in any letter case; every other
					// text gives false.
					return new Boolean(sval);
				case CIMDataType.STRING:
					return oval;
				case CIMDataType.DATETIME:
					// Only the first plus sign is removed before parsing; for example, "x+y+z"
					// becomes "xy+z".
					if ( sval.indexOf("+") != -1 ) {
						int pointer = sval.indexOf("+");
						oval = sval.substring(0,pointer) + sval.substring(pointer+1);
					}
					return new CIMDateTime((String)oval);
				case CIMDataType.REFERENCE:
					// Reference values are text object paths parsed by str2cimobjectpath.
					return str2cimobjectpath(sval);
				default:
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Create CIMObjectPath 
	 */
	CIMObjectPath str2cimobjectpath(String sObjectPath) {
		// Parses text of the form "\Class:k1=v1,k2=v2" or "ns\Class:k1=v1" into an object path
		// with typed keys. Parse failures after the split return the path built so far, which
		// starts empty.
		if (TRACE) Trace(8, 0, "str2cimobjectpath("+sObjectPath+")");
		CIMObjectPath objectPath = new CIMObjectPath ();
		CIMClass thisClass = null;
		String className = null;
		String path = null;
		String nameSpace = null;
			
		// A leading backslash means there is no namespace part; the rest is the class and its
		// keys.
		if ( sObjectPath.startsWith("\\") ) {
			path = sObjectPath;	
		} else {
			// Example: "root\cimv2\Cls:K=1" gives a prefix of "root\cimv2\Cls", a path of
			// "\Cls:K=1" and a namespace of "root\cimv2". Text without a colon fails here, outside
			// the try block, and the exception reaches the caller.
			nameSpace = sObjectPath.substring(0, sObjectPath.indexOf(":"));
			path = sObjectPath.substring(nameSpace.lastIndexOf("\\"));
			nameSpace = nameSpace.substring(0, nameSpace.lastIndexOf("\\") );
			if (TRACE) Trace(8, 0, "NameSpace is : "+nameSpace);
		}
			
		if (TRACE) Trace(8, 0, "path is :"+path);
		// The class name is the text between the leading backslash and the first colon.
		className = path.substring(1, path.indexOf(":"));
		String strings = path.substring(path.indexOf(":")+1);
		if (TRACE) Trace(8, 0, "path: "+strings);
			
		Vector pairs = new Vector();
		// Pairs are split on every comma, so a comma inside a key value also splits that value.
		while (strings.indexOf(",") != -1) {
			if (TRACE) Trace(8, 0, "path: "+strings);
			pairs.addElement (strings.substring(0, strings.indexOf (",")));
			strings = strings.substring(strings.indexOf(",") + 1);
		}
		pairs.addElement(strings);
		if (TRACE) Trace(8, 0, "keys: "+pairs.toString());
		if (TRACE) Trace(8, 0, "classname: "+className);
			
		try {
			// Now read 
			
			Vector keys = new Vector();
			String key = null;
			
			// A namespace in the text gets its own local handle; m_Client stays unchanged.
			CIMOMHandle cHandle = m_Client;
			if ( nameSpace != null ) {
				if (TRACE) Trace(8, 0, "switching name space: "+nameSpace ); 
				cHandle = changeNameSpace(nameSpace);
			}
			thisClass = cHandle.getClass(new CIMObjectPath(className), false);
			if ( thisClass != null ) {
				if ( TRACE ) Trace(8, 0, "getClass is OK");
				// Multiple properties
				for (int i = 0; i < pairs.size(); i++) {
					key = (String) pairs.elementAt(i);
					// Each pair splits at its first "=", so a value may itself contain "=".
					String keyName = key.substring(0, key.indexOf("="));
					String keyValue = key.substring(key.indexOf("=") + 1);
					CIMProperty keyProperty = thisClass.getProperty(keyName);
					if ( keyProperty != null ) {
						if ( TRACE ) Trace(8, 0, "property is OK");
						CIMDataType type = keyProperty.getType();
						if ( !type.isArrayType() ) {
							// Quotes are removed only from scalar string keys before conversion;
							// other types are converted by str2cimtype.
							if ( type.getType() == CIMDataType.STRING ) {
    								keyValue = removeDoubleQuote(keyValue);
                    					    	}
            					}
						keyProperty.setValue(new CIMValue(str2cimtype(keyValue, type),type));
						keys.addElement(keyProperty);
					} else {
						Trace(8, 0, "ObjectReference format is invalid - property not found");
					}
				}
				// Keys whose names the class lacks were traced and left out, so the path holds
				// only the recognized keys.
				objectPath = new CIMObjectPath(className, keys);
				if ( nameSpace != null ) {
					if (TRACE) Trace(8, 0, "adding a namespace to ObjectPath ");
					objectPath.setNameSpace(nameSpace);
					objectPath.setHost("localhost");
				}
				if (TRACE) Trace(8, 0, "ObjectPath: "+objectPath.toString());
			} else {
				Trace(8, 0, "ObjectReference format is invalid - class not found");
			}
		} catch (Exception e) {
			// Any failure after the split, such as a pair without "=", is traced and the path
			// created at the start is returned.
			Trace(8, 0, "ObjectReference format is invalid - " + e.toString());
		}
		return objectPath;
	}

	/**
	 * Runs the script with no stream and no start object, and returns the DataSetCIM built in a
	 * fresh generator.
	 */
	public DataSetCIM Query(File queryFile)
	{
		DataSetCIMGenerator dsCIMGen = new DataSetCIMGenerator(); 
		Query(dsCIMGen, queryFile, null, null);
		return dsCIMGen.getDataSetCIM();
	}	

	/**
	 * Results go to dsCIMGen and are also serialized to os; the return value is null.
	 */
	public DataSetCIM Query(DataSetCIMGenerator dsCIMGen, File queryFile, OutputStream os)
	{
		return Query(dsCIMGen, queryFile, os, null);
	}

	/** 
	 * Main method for UMS call.  Returns DataSetCIM accessible through
	 * generator.
	 */	

	public DataSetCIM Query(DataSetCIMGenerator dsCIMGen, File queryFile, OutputStream os, DataSetCIM dsCIM)
	{
		// Results are delivered through dsCIMGen and, when os is given, as one serialized object
		// on os; this method itself returns null on every path.
		boolean fStream;
		if (os != null)
			fStream = true;
		else
			fStream = false;

		Object played;
		// In play mode, a recorded result for this script name replaces the live query. If writing
		// it to the stream fails, the live query runs after all.
		if ((played = PlayObject(queryFile.getName())) != null) 
		{
			if (TRACE) Trace(8, 1, "Playing");
			
			if ( fStream == false  ) {
				dsCIMGen.setDataSetCIM((DataSetCIM) played);
				return null;
			}
			else 
			{
				try
				{
					// The recorded object is written as it was read, without a live query.
					new ObjectOutputStream(os).writeObject(played);
					return null;
				}
				catch (IOException e) 
				{
					if (TRACE) Trace(8, 1, "writeObject ERROR");
				}
			}
		}

		String nameSpace = null;
		CimScriptParser cimScriptParser;
		// The script must be an existing, readable regular file; otherwise the method logs and
		// returns without touching dsCIMGen or the stream.
		if ( queryFile.exists() && queryFile.isFile() && queryFile.canRead() ) {
			Log.Debug(1, "QueryFileName = \""+queryFile.getPath()+"\"");
  			cimScriptParser = new CimScriptParser(queryFile);
			if (TRACE) Trace(8, 0, "CimEngine");  
		} /* End of if */
		else {
			Log.Error("[Cimengine.Put] Script File ot found!"); 
			return null;
		}					

		try
		{
			// Named result sets shared between groups: "input" holds the start instances,
			// "input0", "input1", … hold start queries, and groups store their results under their
			// output name or "scratch".
			Hashtable inputHT = new Hashtable();
        		
			// The start object selects the input instances. It may be a WQL string, a getInstance
			// vector or a vector of WQL strings; any other object is treated as a document
			// instance.
			if (dsCIM != null)
        		{
            			Vector inputVector = new Vector();
				Object obj = dsCIM.getStartObject();
				if (TRACE && obj == null) Trace(8, 1, "Input is null");
				// A start string is run as WQL, and its class is used only to choose the
				// namespace.
				if (obj instanceof String)
				{
					String wQuery;
					String s = wQuery = (String) obj;
					
					if (TRACE) Trace(8, 1, "WQL as start point:"+s);
					
					String s1 = "FROM";
        				String cimNamespace;
					// The class is the word after "FROM" (uppercase only). For example, "SELECT *
					// FROM Foo WHERE x=1" gives Foo.
					wQuery = s.substring(s.indexOf(s1) + s1.length() + 1);
				
					if (wQuery.indexOf(" ") != -1 ) {
						wQuery = wQuery.substring(0, wQuery.indexOf(" ")).trim();
					}
			                        
					cimNamespace = cimScriptParser.getNameSpaceForClass(wQuery.trim());
					Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
					if (cimNamespace != nameSpace)
						m_Client = changeNameSpace(cimNamespace);
					nameSpace = cimNamespace;			

					// Every returned instance is added to the start inputs.
					Enumeration e = m_Client.execQuery(new CIMObjectPath(), s, 16);
					if ( e != null ) {
						while(e.hasMoreElements()){
							if (TRACE) Trace(8, 1, "WQL result is not empty");
							inputVector.addElement(e.nextElement());
						}
					}
				}
				else if ( obj instanceof Vector ) {
					Vector start = (Vector)obj;
					if (TRACE) Trace(8, 1, "Start Point is a Vector");
					// Layout: ["getInstance", class, key1, value1, key2, value2, …]. For example,
					// ["getInstance", "Cls", "Id", "5"] fetches Cls with Id=5.
					if ( start.size() > 0 && ((String)start.elementAt(0)).equals("getInstance") ) {  
						if (TRACE) Trace(8, 1, "Start Point is getInstance");
						String className = (String)start.elementAt(1);
      						String cimNamespace = cimScriptParser.getNameSpaceForClass(className);
      						Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
      						if (cimNamespace != nameSpace)
          						m_Client = changeNameSpace(cimNamespace);
      						nameSpace = cimNamespace;      

       						CIMClass thisClass = m_Client.getClass(new CIMObjectPath(className), false);

       						Vector keys = new Vector();
						String keyValue;
						// Keys come in name/value pairs starting at index 2, so an odd trailing
						// name without a value cannot be read.
						for (int i=2; i<start.size();i+=2 ) {
        						CIMProperty keyProperty = thisClass.getProperty((String)start.elementAt(i)); 
        						keyValue = (String)start.elementAt(i+1);
       						    	// The key value is converted to the property's declared type
       						    	// by str2cimtype.
       						    	keyProperty.setValue(new CIMValue(str2cimtype(keyValue, keyProperty.getType())));
        						keys.addElement(keyProperty);
						}
						CIMObjectPath objectPath = new CIMObjectPath(className);
        					objectPath.setKeys(keys);
        					if (TRACE) Trace(8, 1, "ObjectPath is "+objectPath.toString());
       						CIMInstance instance = m_Client.getInstance(objectPath, false);
        					inputVector = new Vector();
        					inputVector.addElement(instance);
					} else {
						// get WQL
        					// Check Object reference by WQL
						for (int i=0; i<start.size(); i++ ) {
							// Each WQL string chooses its namespace from its FROM class, and its
							// results are stored under "input"+index.
							String wQuery = (String)start.elementAt(i);
							String s = wQuery;
							
							String s1 = "FROM";
        						String cimNamespace;
							wQuery = s.substring(s.indexOf(s1) + s1.length() + 1);
						
							if (wQuery.indexOf(" ") != -1 ) {
								wQuery = wQuery.substring(0, wQuery.indexOf(" ")).trim();
							}
					                        
							cimNamespace = cimScriptParser.getNameSpaceForClass(wQuery.trim());
							Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
							if (cimNamespace != nameSpace)
								m_Client = changeNameSpace(cimNamespace);
							nameSpace = cimNamespace;			
		
							Enumeration e = m_Client.execQuery(new CIMObjectPath(), s, 16);
							if ( e != null ) {
								if (TRACE) Trace(8, 1, "Start Point "+i+" is :" + s);
								Vector instances = new Vector();
		
								while(e.hasMoreElements()){
									instances.addElement(e.nextElement());
								}
								// Query i's results go under "input"+i; a null enumeration stores
								// nothing under that key.
								inputHT.put("input"+i, instances);
							}
						}
						// The generic "input" set is the first query's results.
						inputVector = (Vector)(inputHT.get("input0"));
					}
				} else {
					// A document instance supplies serialized key pairs, which are used to fetch
					// exactly one instance.
					DataSetCIMInstance currentDocInstance = (DataSetCIMInstance)obj;
					CIMObjectPath ObjectPath = new CIMObjectPath(currentDocInstance.getClassName());

				
					String cimNamespace = cimScriptParser.getNameSpaceForClass(currentDocInstance.getClassName());
					Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
					if (cimNamespace != nameSpace)
						m_Client = changeNameSpace(cimNamespace);
					nameSpace = cimNamespace;			

					try {
	        				ByteArrayInputStream byteIn = new ByteArrayInputStream( currentDocInstance.getKeyPairs());
						// Only runtime failures are caught here; other exceptions reach the outer
						// handler and end the query.
						Vector v =(Vector)(new ObjectInputStream(byteIn)).readObject();
						ObjectPath.setKeys(v);
						inputVector.addElement(m_Client.getInstance(ObjectPath, false));
					} catch (RuntimeException e) {
						Trace(8, 1, "Object not found: {"+ObjectPath+"}:"+ e );
					}
				}
				// Whatever start instances were found are stored under "input" for groups that
				// name no input.
				inputHT.put("input", inputVector);
			}

			// Groups run in the parser's order. A later group can read an earlier group's output
			// by name, and the handle's namespace carries over from one group to the next.
			Enumeration eobjs = cimScriptParser.getGroupIds();
			while (eobjs.hasMoreElements())
			{
				Vector v = null;
				Object groupId = eobjs.nextElement();
				if (TRACE) Trace(8, 1, "groupId = {"+groupId+"}");
	
				// Groups without a class keep the previous group's namespace.
				String className = cimScriptParser.getClass(groupId);
				if (className != null)
				{
					String cimNamespace = cimScriptParser.getNameSpaceForClass(className);
					Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
					if (cimNamespace != nameSpace)
						m_Client = changeNameSpace(cimNamespace);
					nameSpace = cimNamespace;      	
				}		
	 	 	 	 	 	 	
        			// Everything a group does, including adding its class to the generator,
        			// happens only while a handle is available.
        			if ( m_Client != null ) {
					// Check Method 
					Enumeration eMethod = cimScriptParser.getMethods(groupId);
					Vector methods = new Vector();
					if ( eMethod != null && className != null) {
						// Command pseudo-class methods are all accepted; for a CIM class only the
						// method names the class defines are kept.
						if ( className.equals(CMD_CLASS) ) {
							while ( eMethod.hasMoreElements() ) {
								methods.addElement(eMethod.nextElement());	
							}
						} else {
							CIMClass thisClass = null;
							while ( eMethod.hasMoreElements() ) {
								// The class is fetched lazily, once per group, and only when the
								// script lists at least one method. A missing class ends the
								// method scan with the list gathered so far.
								if ( thisClass == null ) {
									try {
										thisClass = m_Client.getClass(new CIMObjectPath(className), false);
									} catch (CIMException e) {
										if (TRACE) Trace(8, 1, "Class doesn't exist");
										break;
									}
									if ( thisClass == null ) {
										break;
									}
								}
								String methodName = (String)eMethod.nextElement();
								// A method name the class does not define is left out of the list.
								if ( thisClass.getMethod(methodName) != null ) {
									methods.addElement(methodName);
								}
							}
						}
					}
					// End of Method Parse
     				
					if (TRACE) Trace(8, 1, "Execute Query or Enumeration");


				        Enumeration e = null;
		 				try {
							String query=null;

			        		// A group query takes precedence over enumerating the group class. Its
			        		// namespace is chosen from the query's FROM class, as for the start
			        		// queries.
			        		if ( (query=cimScriptParser.getQuery(groupId)) != null)
				   		{
								String wQuery;

									String s = wQuery = query;
									
									String s1 = "FROM";
		        						String cimNamespace;
									wQuery = s.substring(s.indexOf(s1) + s1.length() + 1);
								
									if (wQuery.indexOf(" ") != -1 ) {
										wQuery = wQuery.substring(0, wQuery.indexOf(" ")).trim();
									}
							                        
									cimNamespace = cimScriptParser.getNameSpaceForClass(wQuery.trim());
									Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
									if (cimNamespace != nameSpace)
										m_Client = changeNameSpace(cimNamespace);
									nameSpace = cimNamespace;			
	
								e = m_Client.execQuery(new CIMObjectPath(), query, 16);
				    		}
				    		else if (className != null) {
							// The group class is enumerated when the group has no query of its
							// own.
							e = m_Client.enumerateInstances (new CIMObjectPath(className), true, false, true, true, null);
						}
						} catch (CIMException ce) {
							e = null;
							if (TRACE) Trace(8, 1, "Class doesn't exist");
						}
				     
						if ( e == null )
							Trace(8, 0, "Empty");

					if (e != null)
					{
						if (TRACE) Trace(8, 0, "result is not null!!");
							
                            			int iLimit = 0; 
						// Scripts whose file name begins with "events30" keep at most 30
						// instances; all others keep every instance returned.
						if (queryFile.getName().startsWith("events30")) { 
							iLimit = 30;
						}

						v = new Vector();	
						int loopCount = 0;
						// The limit check stops before reading the 31st element, so the rest of
						// the enumeration is left unread.
						while ( e.hasMoreElements() &&
							( iLimit == 0 || loopCount < iLimit ) )
							{
							if (TRACE) Trace(8, loopCount, "Instance");	
                        				
							CIMInstance ownObj = (CIMInstance)e.nextElement();
							v.addElement(ownObj);
							if (TRACE) Trace(8, loopCount, "Instance: " + ownObj.getName());		
							if (TRACE) Trace(8, loopCount, ownObj.toString());
							loopCount++;
						}
						
						// Check Instance health flag if healthclass ( calculate them )
						String healthClassName = null;
						Enumeration hs = null;
						if ( (healthClassName = cimScriptParser.getHealthClass(groupId) ) != null) {
							if ( (hs = m_Client.execQuery(new CIMObjectPath(), "SELECT * FROM "+healthClassName, 16)) != null) {
								getClassHealth (className, v.elements(), hs, null);
							}
					
						}
						
						// Group results are stored under the script's output name, or under
						// "scratch" when it names none, so a later group can use them.
						String output = cimScriptParser.getOutput(groupId);
						if (cimScriptParser.getOutput(groupId) == null) {
   			            				output = "scratch"; // Back to Scratch!
						}
							
             					inputHT.put(output, v);   
             
				    		}
       	 	 	 		else if (TRACE) Trace(8, 1, "Result is empty!!");
					
					// Only the key for processAssociation is picked here. With no named input,
					// "scratch" is preferred when an earlier group stored results there, else
					// "input", and v keeps this group's own results.
					String input = cimScriptParser.getInput(groupId);
					if ( input == null ) {
						if ( inputHT.get("scratch") == null ) {
							input = "input"; 
						} else {
							input = "scratch";
						}
						if (TRACE) Trace(8, 1, "input is " + input);
					} else {
						// A named input replaces v with that stored set. The class name then comes
						// from the view name, or failing that from the first instance, which must
						// exist.
						v =(Vector)(inputHT.get(input));
						if (TRACE) Trace(8, 1, "intput is " + input);
						className = cimScriptParser.getViewName(groupId);
						if (className == null) {
						 	className = ((CIMInstance)v.elementAt(0)).getClassName();
						}	
					}
									
					Vector propagateObjects = new Vector();

                    	
					// Check Association
					// for Association
					String association = cimScriptParser.getAssociation(groupId);
					// An association class can move m_Client to its own namespace before the
					// association calls.
					if (association != null) {
            			    String cimNamespace = cimScriptParser.getNameSpaceForClass(association);
							Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");	 
							if (cimNamespace != nameSpace)
							m_Client = changeNameSpace(cimNamespace);
							nameSpace = cimNamespace;
					}
					
					// propagateObjects collects, for each associated result, the source instance
					// it came from.
					Vector associated = processAssociation (m_Client, (Vector)inputHT.get(input), groupId, cimScriptParser, propagateObjects);
					
					if (associated != null) {
						if (TRACE) Trace(8, 1, "Association returned instances");
						// Associated results are labelled by the view name, then by the reference
						// class, then by the result class.
						className = cimScriptParser.getViewName(groupId);
						if ( className == null )
							{
								className = cimScriptParser.getReference(groupId);
								if ( className == null )
									className = cimScriptParser.getResult(groupId);
							}
						v = associated;
						// Scrap, or reusable.
						// outputInstances
						String output = cimScriptParser.getOutput(groupId);
						// Associated results overwrite the group's stored output set, so later
						// groups see the associated instances.
						if ( cimScriptParser.getOutput(groupId) == null) {
 	    			               	output = "scratch"; // Back to Scratch!
						}
								// reusable output instance
            	inputHT.put(output, v);   
						if (TRACE) Trace(8, 1, "output is "+output);

					}
					
					// Do special CIMInstances
					Vector properties = cimScriptParser.getProperties(groupId);
					Hashtable propQualHashtable = cimScriptParser.getPropQualHashtable(groupId);

					// A group with properties adds its instances under those property names. The
					// extended form also passes the source instances and input properties for
					// association groups.
					if (properties != null && !properties.isEmpty() && v != null)
					{
						Vector propertyNames = new Vector();
						Enumeration props = properties.elements();
						propertyNames.addElement((String) props.nextElement());
                    	
						for (; props.hasMoreElements() ;) {
							propertyNames.addElement((String) props.nextElement());
						}
						// The input properties apply to the source side of an association and come
						// with their own qualifier table.
						Vector inputProperties = cimScriptParser.getAssociationInputProperties(groupId);
						if ( inputProperties != null ) {
							dsCIMGen.addClass(className, v, propertyNames, propQualHashtable, propagateObjects, inputProperties, cimScriptParser.getInputPropQualHashtable(groupId), methods);
						} else {
							dsCIMGen.addClass(className, v, propertyNames, propQualHashtable, methods);
						}
					} else if (cimScriptParser.getMethods(groupId).hasMoreElements()) {
						// A group with methods but no instance data still adds its class, so those
						// methods can be offered.
						dsCIMGen.addClass(className, null, null, null, methods);
					}


				}
			}
			Log.Debug(8, "Query Success!!");
			if (TRACE) Trace(8, 1, dsCIMGen.toString());
		}
		catch (Exception e)
		{ 
			Log.Error("Query Failed");
			Log.Exception(e);
			if (TRACE) Trace(8, 1, "Query Failed" + e.toString());
		}
		// The stream copy is written even after a failed query, carrying whatever the generator
		// holds. In record mode it is then saved for later play.
		if ( fStream == true ) { 
			try 
			{
				if (TRACE) Trace(8, 1, "writeObject");
				if (TRACE) Trace(8, 1, dsCIMGen.toString());
				new ObjectOutputStream(os).writeObject(dsCIMGen.getDataSetCIM());
				if (TRACE) Trace(8, 1, "writeObject OK");
				// The recording is stored as "<script name>.output" in the working directory, the
				// same name PlayObject reads.
				RecordObject(dsCIMGen.getDataSetCIM(), queryFile.getName());
			}
			catch (IOException e) { 
				if (TRACE) Trace(8, 1, "writeObject ERROR");
				Log.Error(e.toString());
			}
		}
		// Results are delivered only through dsCIMGen and os.
		return null;
	}

	/**
 	 * Process Association and Return Vector of new association
	 */
	private Vector processAssociation (CIMOMHandle Client, Vector cVector, Object groupId, CimScriptParser cimScriptParser, Vector objectVector) {
		// These five script settings choose how each input instance is followed. With none set the
		// method returns null, and the caller keeps the group's own results.
		String association = cimScriptParser.getAssociation(groupId);
		String result = cimScriptParser.getResult(groupId);
		String role = cimScriptParser.getAssociationRole(groupId);
		String resultRole = cimScriptParser.getResultRole(groupId);
		String reference = cimScriptParser.getReference(groupId);
		
		Vector vNewAssociationInstances = null;
		// Once any setting is present, the result is a Vector, empty when nothing was found.
		if (association != null || result != null ||
			role != null || resultRole != null || reference != null) {
			
			vNewAssociationInstances = new Vector();
			
			// Each input instance is handled on its own. objectVector receives that instance once
			// per result, so its entries line up by index with the returned results.
			for (int i=0; i < cVector.size(); i++) { 
				CIMInstance instanceHandle = (CIMInstance)cVector.elementAt(i);
				CIMObjectPath path = new CIMObjectPath(instanceHandle.getClassName());
				// The path is rebuilt from the class name and key values so the association calls
				// get a clean object path.
				path.setKeys(instanceHandle.getKeyValuePairs());
				try {
					Enumeration e = null;
					
					// An association class takes precedence and uses a normal associators call
					// with the given result class and roles.
					if (association != null) {
						if (TRACE) Trace(8, 1, "associators(" + path.toString() + ", " + association + ", " + result + ", " + role + ", " + resultRole+")");
						e = Client.associators (path, association, result, role, resultRole, true, false, null);
					} else if (reference != null) {
						// A reference class without an association returns the association
						// instances themselves.
						if (TRACE) Trace(8, 1, "references(" + path.toString() + ", " + reference + ", " + role + ")");
						e = Client.references(path, reference, role, true, false, null);
						// When both result and resultRole are set, only association instances
						// whose resultRole reference points at an instance of exactly the result
						// class are kept; subclass instances are not kept.
						if (result != null && resultRole != null)
						{
							Vector vResult = new Vector();
							while (e.hasMoreElements()) {
								CIMInstance resultInstanceHandle = (CIMInstance)e.nextElement();
								CIMProperty refProperty = resultInstanceHandle.getProperty(resultRole);
								if (refProperty.isReference()) {
									if (TRACE) Trace(8, 1, "getInstance" );
									CIMInstance targetInstanceHandle = Client.getInstance(((CIMObjectPath)refProperty.getValue().getValue()), true);
									if ((TRACE) && (targetInstanceHandle != null)) Trace(8, 1, "Target Instance:" + targetInstanceHandle.toString());
									// The class name comparison is exact string equality.
									if (result.equals(targetInstanceHandle.getClassName())) {
										if ((TRACE) && (targetInstanceHandle != null)) Trace(8, 1, "Result Instance:" + resultInstanceHandle.toString());
										vResult.addElement(resultInstanceHandle);
									}
								}
							}
							e = vResult.elements();
						}
					} else {
						// With neither association nor reference, the input instance's own
						// resultRole property is followed as a reference to a single target
						// instance.
						if (TRACE) Trace(8, 1, "follower(" + resultRole + ")");
						CIMProperty refProperty = instanceHandle.getProperty(resultRole);
						if (refProperty.isReference())
						{
							CIMInstance targetInstanceHandle = Client.getInstance(((CIMObjectPath)refProperty.getValue().getValue()), false);
							if (targetInstanceHandle != null)
							{
								Vector vResult = new Vector();
								vResult.addElement(targetInstanceHandle);
								e = vResult.elements();
							}
							else
								e = null;
						}
						else
							e = null;
					}
					
					if ( e != null ) {
						while (e.hasMoreElements()) {
							vNewAssociationInstances.addElement(e.nextElement());
							// The source instance is added once per result so the two vectors stay
							// parallel.
							objectVector.addElement(instanceHandle);
							if (TRACE) Trace(8, i, instanceHandle.toString());
						}
					}
				} catch (CIMException ce) {
					if (TRACE) Trace(8, 1, "associator error :"+ce.toString());
				}
			}
		}
		// A CIMException for one input instance is traced and skipped, so the result may cover
		// only some inputs.
		return vNewAssociationInstances;
	}

	/**
	 * This three-argument overload has an empty body and adds nothing to either vector.
	 */
	public void Query (Vector results, Vector associations, String sQuery) {
	}
	
	private CIMOMHandle changeNameSpace(String cimNamespace) throws CIMException {

		// Each call opens a new client, and callers decide whether it replaces m_Client.
		try {
			Log.Debug(1, "cimNamespace = {"+cimNamespace+"}");
	
                	// The namespace is prefixed with "//" and always opened on localhost with the
                	// engine's principal and a new local credential.
                	CIMNameSpace ns = new CIMNameSpace("localhost", "//" + cimNamespace);
               		LocalPasswordCredential pc = new LocalPasswordCredential();
			return CIMClientFactory.getClient(ns, m_userPrincipal, pc);
		} 
		catch (Exception e) 
		{
			// Any failure, of any kind, is reported as a CIMException with this fixed message, and
			// the original cause is not kept.
			throw new CIMException("Name Space is not opened");
		}
	}

	//---------------------------------------------
	// Members
	//---------------------------------------------

	CIMOMHandle m_Client;

	//---------------------------------------------
	// Logging and Tracing
	//---------------------------------------------

	public static boolean StartLogging(String logFileName, int level)
	{
		// Returns false instead of throwing when the log cannot be opened; the constructors ignore
		// the result.
		try
		{
			Log.Open(logFileName, level, TRACEAPPEND);
			return true;
		}
		catch (Exception e)
		{		
			// A failed open leaves logging as it was before the call.
			return false;
		}
		
	}

	/**
	 * The trace settings are read once when the class loads, so later changes to RecordPlay do not
	 * affect a running engine.
	 */
	static boolean TRACE = RecordPlay.getDebug();
	static int TRACELEVEL = RecordPlay.getDebugLevel();
	static boolean TRACEAPPEND = RecordPlay.getDebugAppend();

	/**
	 * Writes through Log.Error whenever the level is at most TRACELEVEL, with the loop count
	 * appended, for example "Put:1". It does not check TRACE itself, so unguarded calls log even
	 * when tracing is off.
	 */
	private void Trace(int level, int loopCount, String text)
	{   if (level <= TRACELEVEL) 
	    Log.Error(text + ":" + loopCount);
	}

	private void RecordObject(Object object, String queryFileName)
	{
		// Only record mode writes anything; in every other mode the call returns at once.
		if (RecordPlay.getRecordPlayStatus() != RecordPlay.RECORD) return;
		FileOutputStream fos = null;
		try
		{
			// The file name is relative to the working directory and matches the one PlayObject
			// reads.
			fos = new FileOutputStream(queryFileName + ".output");
			new ObjectOutputStream(fos).writeObject(object);
			fos.close();
		}
		catch (Exception e)
		{
			Trace(8, 1, "Error TraceObject: " + e.toString());
			try { if (fos != null) fos.close(); } catch (IOException e1) {}
		}
	}

	private Object PlayObject(String queryFileName)
	{
		// Only play mode reads a recording; in every other mode, null sends Query to the live
		// path.
		if (RecordPlay.getRecordPlayStatus() != RecordPlay.PLAY) return null;
		Object object = null;
		try
		{
			FileInputStream fis = new FileInputStream(queryFileName + ".output");
			object = new ObjectInputStream(fis).readObject();
			fis.close();
		}
		catch (Exception e)
		{
			// A missing or unreadable recording is traced and yields null, so Query runs live.
			Trace(8, 1, "Error TraceObject: " + e.toString());
		}
		return object;
	}
	
}
