/*
 * Runs one CIM operation per launch against a CIM object manager on localhost, with args[0]
 * choosing which. Requests come from serialized objects in UMSagent.In and results go to
 * UMSagent.Out, both in the data directory. The push and force operations also keep a serialized
 * Hashtable in UMSDataBase.dat, keyed by task name, whose values are Hashtables that map Integer
 * profile ids to seven-element Vectors. Script files are found under DIRECTOR_HOME's script
 * folder, under the working directory, or under the cimgui proddata folder, and they drive the
 * engine's Put and Query calls. The static initializer sets up the directory fields that every
 * operation uses, and the private helpers compare data sets and gather protected fields.
 */
package com.ibm.sysmgt.cim.cgi;

import com.ibm.sysmgt.cim.CimEngine;
import com.ibm.sysmgt.cim.DataSetCIM;
import com.ibm.sysmgt.cim.DataSetCIM2;
import com.ibm.sysmgt.cim.DataSetCIMClass;
import com.ibm.sysmgt.cim.DataSetCIMGenerator;
import com.ibm.sysmgt.cim.DataSetCIMInstance;
import com.ibm.sysmgt.cim.cimfac.CIMClientFactory;
import com.ibm.sysmgt.cim.cimfac.CIMOMHandle;
import com.ibm.sysmgt.cim.xml2cim.XML2CIM;
import com.ibm.sysmgt.massconfig.nfd.NfDProfile;
import com.ibm.sysmgt.utils.Log;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.security.LocalPasswordCredential;
import com.sun.wbem.security.LocalUserPrincipal;
import com.sun.wbem.security.UserPrincipal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CimAgent {
    
    private static final String LOG_FILENAME = "CimAgent.log";
    private static final String CIM_DEFAULT_NAMESPACE  = "/root/cimv2";  
    
    /**
     * The input and output file names are resolved against dataDirectory. put, querywithparameter,
     * push and xml2cim read the input file; every operation except force writes the output file.
     */
    private static final String INPUT_FILENAME  = "UMSagent.In";
    private static final String OUTPUT_FILENAME = "UMSagent.Out";
    /**
     * Set once by the static initializer. dataDirectory and proddataDirectory never end with a
     * separator, while cimguiProddata always does, so file names are appended to it directly.
     */
    private static String dataDirectory;
    private static String proddataDirectory;
    private static String cimguiProddata;
    /**
     * Holds one serialized Hashtable from task name to per-task Hashtable. Each per-task entry
     * maps an Integer profile id to a Vector: 0 data set from the generator, 1 the profile's data
     * sets, 2 server address or "<null>", 3 a generator slot, 4 profile name, 5 Integer version, 6
     * Boolean one-time flag.
     */
    private static final String MC_DATABASE = "UMSDataBase.dat";
    /**
    ** Entry point. args[0] selects the operation (put, querywithparameter,
    ** query, push, force, xml2cim), args[1] names the script, and the
    ** optional args[2] names the user principal.
    */

    public static void main(String args[])
    {
        // Used only to build script paths when the file separator is a backslash.
        String directorHome = System.getProperty("DIRECTOR_HOME");
    	String fileSeparator = System.getProperty("file.separator");
        TRACE(8, 1, "Started!!!");
	
    	//CIMOMHandle and CimEngine fields
    	CIMOMHandle cimOMHandle = null;
    	CimEngine cimOMEngine = null;
    	DataSetCIMGenerator dataSetCIMGenerator;
	
    	// Host and namespace are passed together to CIMNameSpace to open the client connection.
    	String CIMNAMESPACE = "\\Root\\cimv2";
    	String CIMSERVER = "localhost";

    	CIMNameSpace cimName = null;
    	UserPrincipal princ = null;

        // With no arguments no client is created and main goes straight to the gc-and-sleep
        // cleanup.
        if (args.length > 0 && args[0] != null)
        {
		try             
        {   
	    	TRACE(8,1,"CIMClient created");
            cimName = new CIMNameSpace(CIMSERVER, CIMNAMESPACE);
	    	TRACE(8,2,"CIMClient created");
            
            princ = null;
            // A third argument selects a named UserPrincipal; otherwise the local user principal
            // is used. Both are paired with a LocalPasswordCredential.
            if( args.length >= 3 && args[2] != null )
            {
	    		TRACE(8,2,"CIMClient created: args[2] = " + args[2]);
            	princ = new UserPrincipal(args[2]);
            }
            else
            	princ = new LocalUserPrincipal();

	    	cimOMHandle = CIMClientFactory.getClient(cimName, princ, new LocalPasswordCredential());
            TRACE(8,3,"CIMClient created");
	    	cimOMEngine = new CimEngine(cimOMHandle, 4,princ);
	    	TRACE(8,4,"CIMClient created");
            
	    }
        catch (Exception e)
        {
	    	// A failed connection returns at once, so the cleanup pause and the final trace are
	    	// skipped.
	    	TRACE(8,1,"CIMClient failed"+e.toString());
            return;
        }
        // put deserializes one DataSetCIM, applies it through the .script.4 script and serializes
        // the generator's resulting data set. Unlike the query branches it has no fallback to a
        // plain .script file.
        if (args[0].equals("put")) {
	    try {
	        FileInputStream fin = new FileInputStream(dataDirectory+fileSeparator+INPUT_FILENAME);
	        ObjectInputStream objin = new ObjectInputStream(fin);
	        DataSetCIM dataSetCim = (DataSetCIM) objin.readObject();
	        objin.close();
	        dataSetCIMGenerator = new DataSetCIMGenerator();
	        File scriptFile = null;
	        TRACE(8,4,"Script:"+directorHome+"\\httpserv\\script\\"+args[1]+".script.4");
           // The file separator chooses the platform layout: DIRECTOR_HOME\httpserv\script\ for a
           // backslash, otherwise the cimgui proddata folder.
           if(System.getProperty("file.separator").equals("\\"))
                    scriptFile = new File(directorHome+"\\httpserv\\script\\"+args[1]+".script.4");
           else  
                    scriptFile = new File(cimguiProddata+args[1]+".script.4");
	        cimOMEngine.Put(dataSetCIMGenerator, dataSetCim, scriptFile);
	        FileOutputStream fout = new FileOutputStream(dataDirectory+fileSeparator+OUTPUT_FILENAME);
	        ObjectOutputStream osout = new ObjectOutputStream(fout);
            // When the generator holds no data set, the output file is still recreated but
            // contains only the object stream header.
            if( dataSetCIMGenerator.getDataSetCIM() != null )
	            osout.writeObject(dataSetCIMGenerator.getDataSetCIM());
            TRACE(8,1,"writeObject");
	          
	        fout.flush();
	        fout.close();
	    }    
	    catch (Exception e) {
	        // Any failure, including a missing input file or a wrong object type, is only traced,
	        // and main then continues to cleanup.
	        TRACE(8,1,"Put:"+e.toString());
        }
    }
    else if ( args[0].equals("querywithparameter") ) {
            
            try {
                FileInputStream fin = new FileInputStream(dataDirectory+fileSeparator+INPUT_FILENAME);
                ObjectInputStream objin = new ObjectInputStream(fin);
                DataSetCIM dataSetCim = (DataSetCIM) objin.readObject();
                objin.close();
                dataSetCIMGenerator = new DataSetCIMGenerator();
                File scriptFile = null;
                if(System.getProperty("file.separator").equals("\\"))
                    scriptFile = new File(directorHome+"\\httpserv\\script\\"+args[1]+".script.4");
                else  
                    scriptFile = new File(cimguiProddata+args[1]+".script.4");
                // The .script.4 file is preferred and the plain .script file is the fallback. For
                // example, args[1]="disk" tries disk.script.4 first and then disk.script.
                if(!scriptFile.exists()){
                    if(System.getProperty("file.separator").equals("\\"))
                        scriptFile = new File(directorHome+"\\httpserv\\script\\"+args[1]+".script");
                    else  
                        scriptFile = new File(cimguiProddata+args[1]+".script");                 
                }

                //Now lets check to see if we have all the ProtectedFields from The Database.
                Vector pf = getProtectedFields(args[1]);
    
                if (pf != null)
                {
                   // The protected fields are attached to the generator's data set before Query
                   // runs.
                   TRACE(8,1,"ProtectedFields :" + pf.toString());
                   ((DataSetCIM2)dataSetCIMGenerator.getDataSetCIM()).setProtectedFields(pf);
                }
                    
                cimOMEngine.Query(dataSetCIMGenerator,scriptFile, null ,dataSetCim);
                FileOutputStream fout = new FileOutputStream(dataDirectory+fileSeparator+OUTPUT_FILENAME);
                ObjectOutputStream osout = new ObjectOutputStream(fout);
                if ( dataSetCIMGenerator.getDataSetCIM() != null )
                    osout.writeObject(dataSetCIMGenerator.getDataSetCIM());
                
                TRACE(8,1,"writeObject");
                
                
                fout.flush();
                fout.close();
                
            }    
            catch (Exception e)
            {
                TRACE(8,1,e.toString());
            }
        }
        else if (args[0].equals("query")) {
	        dataSetCIMGenerator = new DataSetCIMGenerator();
            File scriptFile = null;
            if(System.getProperty("file.separator").equals("\\"))
                    scriptFile = new File(directorHome+"\\httpserv\\script\\"+args[1]+".script.4");
            else  
                    scriptFile = new File(cimguiProddata+args[1]+".script.4"); 
            if(!scriptFile.exists()){
                if(System.getProperty("file.separator").equals("\\"))
                    scriptFile = new File(directorHome+"\\httpserv\\script\\"+args[1]+".script");
                else  
                    scriptFile = new File(cimguiProddata+args[1]+".script");                          
                }
	        
	        //Now lets check to see if we have all the ProtectedFields from The Database.
	        TRACE(8,1, "Check ProtectedFields:");
	        Vector pf = getProtectedFields(args[1]);
            
	        if (pf != null)
	        {
	           TRACE(8,1,"ProtectedFields :" + pf.toString());
	           ((DataSetCIM2)dataSetCIMGenerator.getDataSetCIM()).setProtectedFields(pf);
            }
	        //End of Protected Fields....
	        
	        cimOMEngine.Query(dataSetCIMGenerator,scriptFile, null);
	        try {
	            FileOutputStream fout = new FileOutputStream(dataDirectory+fileSeparator+OUTPUT_FILENAME);
	                ObjectOutputStream osout = new ObjectOutputStream(fout);
                    if( dataSetCIMGenerator.getDataSetCIM() != null ) 
	                    osout.writeObject(dataSetCIMGenerator.getDataSetCIM());
                    TRACE(8,1,"writeObject");
	               fout.flush();
	           fout.close();
	        }    
	        catch (Exception e) {
	            TRACE(8,1,e.toString());
            }
        }
        else if (args[0].equals("push")) {
	    String response = "OK";	    
	    try{
                DataSetCIMGenerator dataSetCimGeneratorOld = new DataSetCIMGenerator();
                DataSetCIMGenerator dataSetCimGenerator = new DataSetCIMGenerator();
	        	    FileInputStream fin = new FileInputStream(dataDirectory+fileSeparator+INPUT_FILENAME);
                ObjectInputStream objin = new ObjectInputStream(fin);
						TRACE(8,1,"before readObject");
                Vector vecDataSet = (Vector) objin.readObject();
                objin.close();
	        	    // The first profile's taskNm picks the script file. After the loop, the last
	        	    // profile's taskNm keys the database entry. An empty vector throws here, and
	        	    // the outer catch then leaves no response file.
	        	    NfDProfile dataSetElement = (NfDProfile)vecDataSet.elementAt(0);
						TRACE(8,1,"after readObject");
						TRACE(8,1,"requestdscims: "+dataSetElement.toString());
				File scriptFile = null;
                // On a backslash system this path is relative to the working directory, not to
                // DIRECTOR_HOME as in put and query.
                if(System.getProperty("file.separator").equals("\\"))
                    scriptFile = new File(dataSetElement.taskNm+".script.4");
                else  
                    scriptFile = new File(cimguiProddata+dataSetElement.taskNm+".script.4");

				// Determine Operating System
                String OsName = System.getProperty("os.name");
                TRACE(8,1,"Operating system is: " + OsName);
				boolean isNt = false;
                // isNt is used only to refuse the networkDirect.script.4 script further down.
                if (OsName.trim().equalsIgnoreCase("Windows NT")){
                	isNt = true;
                } 
	        
				Hashtable db;
		
				// Read the saved database 
				try {
					// A missing or unreadable database falls through to an empty Hashtable, so
					// every profile then counts as new.
					InputStream finDB = new FileInputStream(dataDirectory+fileSeparator+MC_DATABASE);
	  				ObjectInputStream iis = new ObjectInputStream(finDB);
	        
	  				//The first Object in the file is the database
	  				db = (Hashtable)iis.readObject();
	  				finDB.close();
		        	TRACE(8,1,"Data base is read");
				}
				catch (Exception e) {
					db = new Hashtable();
				}
		
				// The per-task table is keyed by Integer profile id, matching the keys that
				// newTaskDb writes below.
				Hashtable taskdb = (Hashtable)db.get(dataSetElement.taskNm);
				if (taskdb == null)
					taskdb = new Hashtable();

				//Check to see if the database was the result of a CONFLICT last time we tried to do a PUSH.
				boolean lastConflict = wasConflict(taskdb);
				// newTaskDb is built from scratch, so profiles missing from this request, or sent
				// with no data sets, drop out of the stored task.
				Hashtable newTaskDb = new Hashtable();

				StringBuffer sb = new StringBuffer();
				DataSetCIMGenerator theCurrentDataSetGen = null;

				//This is a collection of ProtectedFields to support the Conflict Handling.
				Vector pfieldHolder = new Vector();
            
				TRACE(8,1,"Start PUSH process");
				boolean pushFailed = false;
				for (int i=0; i < vecDataSet.size() ; i++) {
		// The status is reset for each profile, so one FAIL does not carry into the next record.
		// pushFailed keeps the overall result.
		response = "OK";
                                //We want to build up our pfieldHolder vector with
		//any protectedFields from our current DataSetVector.
		dataSetElement = (NfDProfile) vecDataSet.elementAt(i);

		Vector DataSetCIMs = dataSetElement.getDataSetCIM();
		Vector OldProfile = (Vector)taskdb.get(new Integer(dataSetElement.id));
		boolean conflict = false;
		boolean addressOverwrite = false;

		if( DataSetCIMs != null )
		{
		    if(OldProfile != null)
		    {
		        // A non-null address that differs from the stored element 2 marks the profile as
		        // an overwrite. A null address never does.
		        if( dataSetElement.serveraddress != null && !dataSetElement.serveraddress.equals(OldProfile.elementAt(2)) )
		        {
		            addressOverwrite = true;
		        }
		    }
		
		    for(int j=0; j<DataSetCIMs.size();j++)
		    {
		        DataSetCIM2 d2 = (DataSetCIM2) DataSetCIMs.elementAt(j);
		        Vector protectedFields = d2.getProtectedFields();
		        for (int k=0; k < protectedFields.size(); k++)
		        {
		            if (pfieldHolder.contains(protectedFields.elementAt(k)))
		            {
		                TRACE(8,1,"Conflict check: found " + protectedFields.elementAt(k).toString());
		                conflict = true;
		            }
		            else 
		            {
		                TRACE(8,1,"Conflict check: adding " + protectedFields.elementAt(k).toString());
		                pfieldHolder.addElement(protectedFields.elementAt(k));
		            }
		        }
		    }
		}
		// A profile is pushed when it is new, a conflict was stored last time, it conflicts now,
		// its address changed, or its version differs from stored element 5. The null test comes
		// first, so element 5 is only read from an existing vector.
		if (OldProfile == null || lastConflict || conflict || addressOverwrite || (dataSetElement.version != ((Integer)OldProfile.elementAt(5)).intValue()))
		{
		    TRACE(8,i,"Profile changed :"+dataSetElement.name);
		    if( DataSetCIMs != null )
		    {
		        try {
		            for (int j = 0; j < DataSetCIMs.size(); j++)
						{
							// For this script on that OS name, the profile is marked FAIL and none
							// of its data sets is put.
							if ( isNt && scriptFile.getName().equalsIgnoreCase("networkDirect.script.4"))
							{ 
								TRACE(8,1,"OS is NT and script file is : " + scriptFile);
								response = "FAIL";
								break;
							}
							else {
                                
								DataSetCIMGenerator aNewGen = new DataSetCIMGenerator();
		                        // Each data set gets a fresh generator. When the result is not
		                        // present the profile is marked FAIL, but the remaining data sets
		                        // are still put.
		                        cimOMEngine.Put(aNewGen, (DataSetCIM) DataSetCIMs.elementAt(j), scriptFile, true);
			                    if (!aNewGen.isPresent()) { 
									response = "FAIL";
			                    }
							}
                        } // For
		                  } catch (Throwable t)
                {            
		            response = "FAIL";
		        }
		    }
		    // Record layout: address%task%version%status%name%id%, then an optional CONFLICT% or
		    // OVERWRITE% tag with stored element 3, then ";". An example is
		    // "srv%net%3%OK%Prof%7%;".
		    sb.append(dataSetElement.serveraddress+"%");
		    sb.append(dataSetElement.taskNm+"%");
		    sb.append(dataSetElement.version+"%");
		    sb.append(response+"%");
		    // A single FAIL record stops the whole task table from being saved after the loop.
		    if (response.equals("FAIL")) pushFailed = true;
		    sb.append(dataSetElement.name+"%");
		    sb.append(dataSetElement.id+"%");
		    TRACE(8,i,"Responsebf :"+sb.toString());

    
                if( DataSetCIMs != null ) 
                { 
                    // Update database in run time data
                    Vector data = new Vector();
                    // Element 0 is the data set of the shared generator, which is queried after a
                    // successful push. The force operation later compares it against a fresh
                    // query.
                    data.addElement(dataSetCimGenerator.getDataSetCIM());
                    data.addElement(DataSetCIMs);
                    if( dataSetElement.serveraddress != null ) {
                    data.addElement(dataSetElement.serveraddress);
                    }
                    else
                        data.addElement("<null>");
                    data.addElement(theCurrentDataSetGen);
                    data.addElement(dataSetElement.name);
                    data.addElement(new Integer(dataSetElement.version));
                    data.addElement(new Boolean(dataSetElement.onetime));
                    newTaskDb.put(new Integer(dataSetElement.id), data);
                }
                        }
                        else {
                            // An unchanged profile keeps its stored vector, with only element 0
                            // replaced by the shared generator's data set.
                            TRACE(8,i,"Profile not changed : "+dataSetElement.name);
                            newTaskDb.put(new Integer(dataSetElement.id), OldProfile);
                            OldProfile.setElementAt(dataSetCimGenerator.getDataSetCIM(), 0);
			    sb.append(dataSetElement.serveraddress+"%");
			    sb.append(dataSetElement.taskNm+"%");
			    sb.append(dataSetElement.version+"%");
			    sb.append("OK%");
			    sb.append(dataSetElement.name+"%");
			    sb.append(dataSetElement.id+"%");
                }
		    
		// The tag is appended whether or not the profile was pushed. When no stored vector exists,
		// only the tag is written.
		if (conflict)
                        {
                            sb.append("CONFLICT%");
                            if (OldProfile != null)
		sb.append(OldProfile.elementAt(3));
                        }
                        else if (addressOverwrite)
                        {
                            sb.append("OVERWRITE%");
                            if (OldProfile != null)
		sb.append(OldProfile.elementAt(3));
		}
		
		       sb.append(";");
	    } // Loop for each NFDProfile in vector
            
            // With no entries left, the task is removed from the database. Otherwise it is stored
            // only when no record failed, and a failed push leaves the earlier task table in
            // place.
            if (newTaskDb.isEmpty())
            {
                db.remove(dataSetElement.taskNm);
            }
            else
            {
		// Successful push
		if (!pushFailed) {
			// Set expected database state
			cimOMEngine.Query(dataSetCimGenerator,scriptFile, null);
			db.put(dataSetElement.taskNm, newTaskDb);
    }
            }

            try {
                // An empty database deletes the file instead of writing an empty table.
                if (db.isEmpty())
                    new File(dataDirectory+fileSeparator+MC_DATABASE).delete();
                else
                {
                    OutputStream fdb = new FileOutputStream(dataDirectory+fileSeparator+MC_DATABASE);
                    ObjectOutputStream odb = new ObjectOutputStream(fdb);
                    odb.writeObject(db);
                    fdb.flush();
                    fdb.close();
                }
		        }
                catch (Exception e)
                { 
                    TRACE(8,1,e.toString());
                }
	    
				// The response is written as plain text through a PrintWriter, not as a serialized
				// object like the other operations' output.
				response = sb.toString();
            TRACE(8,1,"Response is :"+response);
	        
		try {
	                    OutputStream foutResult = new FileOutputStream(dataDirectory+fileSeparator+OUTPUT_FILENAME);
			PrintWriter poutResult = new PrintWriter(foutResult);
			poutResult.print(response);
	            poutResult.flush();
	                    foutResult.flush();
	                    foutResult.close();
	        }
	        catch (Exception e) {
            	TRACE(8,1,e.toString());
	        }
	    }    
	    catch (Exception e) {
	        TRACE(8,1,"Push:"+e.toString());
	    }
        }
        else if (args[0].equals("force")) {
            
            try
            {
				TRACE(8,1,"force entry");
				Hashtable db;
				try {
					InputStream finDB = new FileInputStream(dataDirectory+fileSeparator+MC_DATABASE);
		  			ObjectInputStream iis = new ObjectInputStream(finDB);
                  
		  			//The first Object in the file is the database
		  			db = (Hashtable)iis.readObject();
		  			finDB.close();
				}
				catch (Exception e)
				{
					TRACE(8,1,"no database");
					db = new Hashtable();
				}
				String key = null; 
				Enumeration keys = db.keys();

	            while (keys.hasMoreElements())
	            {
				// Keys are task names written by push, so the cast to String holds for databases
				// this class created.
				key = (String)(keys.nextElement());
					Hashtable taskdb = (Hashtable)db.get(key);

				// Make sure this thing isnt too empty
				if (taskdb.isEmpty())
				{
						TRACE(8,1,"database is empty for task: " + key);
					continue;
				}
                
                    DataSetCIMGenerator dataSetCimGenerator = new DataSetCIMGenerator();
                    File scriptFile = null;	
                    TRACE(8,1,"check update script: " + key);
                    // The script path is resolved the same way as in push: the working directory
                    // on backslash systems, cimgui proddata otherwise.
                    if(System.getProperty("file.separator").equals("\\"))
                        scriptFile = new File(key+".script.4");
                    else  
                        scriptFile = new File(cimguiProddata+key+".script.4");
                    	
					//Query the current state   
					Enumeration e = null;
				
					// Check to make sure we have a valid name
					boolean validnamefound = false;		// this will get set to true of we find a taskdb vector we can use.

				e = taskdb.elements();
				Vector taskdbvector;
                    TRACE(8,1,"taskdb.size() = " + taskdb.size());
		
		
				// The scan stops at the first vector whose element 4 (profile name) is non-null.
				// When every name is null, the task is skipped without a query.
				while((!validnamefound) && e.hasMoreElements())
				{
					taskdbvector = (Vector) e.nextElement();
                        if (taskdbvector != null && taskdbvector.elementAt(4) != null)
					{
                            TRACE(8,1,"Found a non-null profile name: " + taskdbvector.elementAt(4));
						validnamefound = true;
					}
		else
		{
                            TRACE(8,1,"Found a null profile name");
						}		
				}
					if (validnamefound)
                    {
                        cimOMEngine.Query(dataSetCimGenerator,scriptFile, null);
		    DataSetCIM currentDataSet = dataSetCimGenerator.getDataSetCIM();

		    // Determine if there was a change during the offline period
		    e = taskdb.elements();

					// The enumeration is restarted, and only the first vector it yields is
					// compared. Hashtable enumeration order is not defined, so which profile that
					// is depends on the table.
					if (e.hasMoreElements())
					{
						taskdbvector = (Vector) e.nextElement();
			    if (!compareDataSetCIM(currentDataSet, (DataSetCIM)taskdbvector.elementAt(0))) {
                            // The loop handles the current vector and then each remaining one, so
                            // all profiles of the task are re-applied once a difference is found.
                            do {
                                TRACE(8,1,"force data script: " + key);
                                Vector DataSetCIMs =(Vector) taskdbvector.elementAt(1);
				        // One-time profiles, with element 6 true, are not re-applied.
				        if (!((Boolean)taskdbvector.elementAt(6)).booleanValue()) // not a one-time profile
				        for( int i=0; i < DataSetCIMs.size(); i++ )
					{
				            cimOMEngine.Put(new DataSetCIMGenerator(),(DataSetCIM) DataSetCIMs.elementAt(i), scriptFile, true);
                                    }
                                
				        if (e.hasMoreElements()) {
                                    taskdbvector = (Vector) e.nextElement();
                                }
                                else {
                                    break;
                                }
                            }
                            while( true );
                        }
                    }
                }
		}
            }
            catch (Exception e)
            { 
                TRACE(8,1,"Force:"+e.toString());
            }
        }
	else if (args[0].equals("xml2cim")) {
	    
	    try {
		        // The input and output streams go straight to XML2CIM. Only IOException is caught
		        // here, and it is logged through Log.
		        XML2CIM.processRequest( new FileInputStream(dataDirectory+fileSeparator+INPUT_FILENAME)
				    , new FileOutputStream(dataDirectory+fileSeparator+OUTPUT_FILENAME)
		);
	    } catch (IOException ioe) {
		Log.Exception(ioe);
	    }
        }
        }

        // Runs in every path that reaches the end of main, followed by a 100 ms sleep before exit.
        System.gc();
        try
        {
            // Short pause after System.gc()
            Thread.sleep(100);
        } catch (Exception e)
        {
            Log.Error("Java Cleanup Error");
            Log.Exception(e);
        }
       	TRACE(8,1,"Terminate!!!");
        
    } //main
	
    /**
     * Returns true only when both sets have the same number of class names and classes, and every
     * class at the same index has equally many instances with matching properties. Properties are
     * checked by a's keys only, so extra properties in b go unnoticed. String values use equals;
     * any other value is treated as a Vector and compared element by element in order, so [p, q]
     * against [q, p] is a difference.
     */
    private static boolean compareDataSetCIM(DataSetCIM a, DataSetCIM b)
    {
        Vector temp1, temp2;
    
        temp1 = a.getDataSetCIMClassNames();
        temp2 = b.getDataSetCIMClassNames();
    
        if (temp1.size() != temp2.size()) {
    		TRACE(8,1,"different : ClassNames size");
            return false;
    	}
    
        temp1 = a.getDataSetCIMClasses();
        temp2 = b.getDataSetCIMClasses();
        if (temp1.size() != temp2.size()) {
    		TRACE(8,1,"different : Classes size");
    	    return false;
    	}
        
        DataSetCIMClass DataSetCIMClassa, DataSetCIMClassb;
        Vector DataSetInstancea, DataSetInstanceb;
        for (int i = 0; i < temp1.size(); i++) {
            DataSetCIMClassa = (DataSetCIMClass) (temp1.elementAt(i)); //a
            DataSetCIMClassb = (DataSetCIMClass) (temp2.elementAt(i)); //b
            DataSetInstancea = DataSetCIMClassa.getInstances();
            DataSetInstanceb = DataSetCIMClassb.getInstances();
            
            if (DataSetInstancea.size() != DataSetInstanceb.size()) {
                TRACE(8,1,"different : Instances size");
                return false;
    }
 
            Hashtable aProps, bProps;
            for (int j = 0; j < DataSetInstancea.size(); j++) {
                aProps = ((DataSetCIMInstance) DataSetInstancea.elementAt(j)).getProperties();
                bProps = ((DataSetCIMInstance) DataSetInstanceb.elementAt(j)).getProperties();
                
                Enumeration e = aProps.keys();
                while (e.hasMoreElements()) {
                    String aProp = (String) e.nextElement();
                    if (aProps.get(aProp) instanceof String ) {
                        if (!aProps.get(aProp).equals(bProps.get(aProp))) {
                            TRACE(8,1,"different : property value"+aProps.get(aProp)+":"+bProps.get(aProp));
                            return false;
}
	}
		    else {
                        Vector vecA = (Vector) aProps.get(aProp);
                        Vector vecB = (Vector) bProps.get(aProp);
    
                        if (vecA.size() != vecB.size()) {
                            TRACE(8,1,"different : property vector size");
                            return false;
                        }
    
                        for (int k = 0; k < vecA.size(); k++) {
                            if (!vecA.elementAt(k).equals(vecB.elementAt(k))) {
                                TRACE(8,1,"different : property Arrar value"+vecA.elementAt(k)+":"+vecB.elementAt(k));
                                return false;
    }
	}
	    }
	}
    }
        }
        
        return true;
    }

	
	
    /**
     * Maps a launch task name to its stored protected fields. The ini key "mapping." + name gives
     * the task name in the database, and the fields of that task's non-one-time profiles are then
     * merged.
     */
    private static Vector getProtectedFields(String name)
	{
			// Have to determine what the Profile name is based on the Launch Task Name.
        String key = "mapping." + name;
			Properties ini = null;
		
			Hashtable db;
    	    String fileSeparator = System.getProperty("file.separator");
			
		Log.Debug("key: " + key);
		
			InputStream fin1 = null;
			InputStream finDB = null;
			
		try {
				finDB = new FileInputStream(dataDirectory+fileSeparator+MC_DATABASE);
	  			ObjectInputStream iis = new ObjectInputStream(finDB);
	
	  			//The first Object in the file is the database
	  			db = (Hashtable)iis.readObject();
	  			finDB.close();
		}
		catch (Exception e)
		{
		    Log.Debug("Database was not found");
    		    return null;
		}
		String name1 = null;
	
		try {
				// Get the IniFile		
				fin1 = new FileInputStream("nfUMSconfig.ini");
			
				//  Load the Ini File's properties.	
			ini = new Properties();
			ini.load(fin1);
			
				name1 = ini.getProperty(key);
				fin1.close();
				
			}
		catch (Exception e)
		{
				// Ini file was not found.
		    Log.Debug("ini file was not found.");
		    return null;
		}
			
			// A missing mapping returns null, which callers treat the same as having no database.
			if (name1 == null)
		{
			//There was no such key in the Ini file.
				return null;
			}
			
		Log.Debug("name: " + name1);		
	
			
		// Got the key, now its time to look through the MC Database
			// There should be a vector that matches (name1) in the Hashmap of Hashmaps
			Hashtable taskdb = (Hashtable)db.get(name1);
			
			if (taskdb == null)
			{
			// Didnt find the taskname name1 in the database
			Log.Debug("Database doesn't have data for " + name1);
		    return null;
			}
            
		//  Found the taskname.
		Vector temp1 = new Vector();
        Enumeration e = taskdb.elements();
		while (e.hasMoreElements())    
		{
	            Vector taskdbvector = (Vector)e.nextElement();
	            Vector DataSetCIMs = (Vector) taskdbvector.elementAt(1);
		    if (!((Boolean)taskdbvector.elementAt(6)).booleanValue())
		    {
		        for( int i=0; i < DataSetCIMs.size(); i++ )
	    {
	                DataSetCIM2 d2 = (DataSetCIM2) DataSetCIMs.elementAt(i);
		        Vector pfields = d2.getProtectedFields();
		        if(pfields != null)
		        {
		            for (int x = 0; x < pfields.size(); x++)
		    {
		                if (!temp1.contains(pfields.elementAt(x))){
		        Log.Debug("adding field: " + pfields.elementAt(x));
		                    temp1.addElement(pfields.elementAt(x));
		            }
		    }
		}
	    }
		}
		    
		}
		    
	return temp1;
    }
	
    /**
     * Returns true as soon as a protected field appears a second time across the stored
     * non-one-time profiles. An empty task table, or one where all fields are distinct, returns
     * false.
     */
    private static boolean wasConflict(Hashtable taskdb)
    {
		Vector temp1 = new Vector();
		
        Enumeration e = taskdb.elements();
		while (e.hasMoreElements())    
        {
            Vector taskdbvector = (Vector)e.nextElement();
			Vector DataSetCIMs = (Vector) taskdbvector.elementAt(1);
		if (!((Boolean)taskdbvector.elementAt(6)).booleanValue())
		{
                for( int i=0; i < DataSetCIMs.size(); i++ )
				{
                	DataSetCIM2 d2 = (DataSetCIM2) DataSetCIMs.elementAt(i);
                    Vector pfields = d2.getProtectedFields();
                	if(pfields != null)
	                {
	                	for (int x = 0; x < pfields.size(); x++)
	        {
							if (temp1.contains(pfields.elementAt(x)))
					return true;

						Log.Debug("wasConflict: adding field: " + pfields.elementAt(x));
						temp1.addElement(pfields.elementAt(x));
		    }
		}
	    }
		        }
            }
			
		return false;
        }    

    private static int findindex(DataSetCIM d, DataSetCIMInstance di)
    {
        return 0;
    }	
	
    /**
     * The category is ignored, and the id is appended after a colon. For example, TRACE(8, 3, "x")
     * logs "x:3".
     */
    private static void TRACE(int category, int id, String value) {
	Log.Debug(value + ":" + id);
    }

    static {
		// Resolves the data and proddata directories from system properties, falling back to
		// ../data and ../proddata when a property is unset or empty. One trailing separator is
		// removed, so "/opt/d/" becomes "/opt/d".
		String fileSeparator = System.getProperty("file.separator");
        try {
            dataDirectory = System.getProperty("twg.directory.data");
            if (dataDirectory == null || dataDirectory.length() == 0)
            {
                dataDirectory = ".." + fileSeparator + "data";
            }
            if (dataDirectory.length() > 0 && dataDirectory.endsWith(fileSeparator) )
            {
                dataDirectory = dataDirectory.substring(0, dataDirectory.length()-1);
            }
         }
         catch (Throwable t)
         {
            System.out.println("CimAgent.static_init: Exception thrown setting dataDirectory: " + t);
            dataDirectory = ".." + fileSeparator + "data";
         }
         try {
            proddataDirectory = System.getProperty("twg.directory.proddata");
            if (proddataDirectory == null || proddataDirectory.length() == 0)
            {
                proddataDirectory = ".." + fileSeparator + "proddata";
            }
            if (proddataDirectory.length() > 0 && proddataDirectory.endsWith(fileSeparator) )
            {
                proddataDirectory = proddataDirectory.substring(0, proddataDirectory.length()-1);
            }
            // cimguiProddata keeps its trailing separator, so script names are appended to it
            // directly.
            cimguiProddata = proddataDirectory+fileSeparator+"cimgui"+fileSeparator;
            
         }
         catch (Throwable t)
         {
            // The fallback still sets cimguiProddata, so the script paths remain usable when
            // property lookup throws.
            System.out.println("CimAgent.static_init: Exception thrown setting dataDirectory: " + t);
            proddataDirectory = ".." + fileSeparator + "proddata";
            cimguiProddata = proddataDirectory+fileSeparator+"cimgui"+fileSeparator;
         }
    }
	final static boolean TRACE = true;
} //CimAgent
