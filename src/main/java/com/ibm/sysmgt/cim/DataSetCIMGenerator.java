package com.ibm.sysmgt.cim;

import com.ibm.sysmgt.utils.Log;
import com.ibm.sysmgt.utils.RecordPlay;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMQualifier;
import com.sun.wbem.cim.CIMValue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to convert from a CIM data container containing CIM
 * instance specific data to a DataSet containing relational like data.
 */
public class DataSetCIMGenerator {
	
	/**
	 * The container every addClass call adds into; it is replaced wholesale by setDataSetCIM.
	 */
	private DataSetCIM m_datasetcim=null;

	/**
	 * The constructor is used to create a new DataSetCIMGenerator instance.
	 *
	 */
	public DataSetCIMGenerator() {
		// Each generator starts with a fresh DataSetCIM2. Its trace settings come from static
		// fields that are read once, when the class loads.
		m_datasetcim = new DataSetCIM2();
		m_datasetcim.setDebugStatus(TRACE);
		m_datasetcim.setDebugLevel(TRACELEVEL);
		
	}

	// Property present.
	private boolean present= true;
	
	/**
	 * Returns the present flag.
	 * @return Returns the present.
	 */
	public boolean isPresent() {
		return present;
	}

	/**
	 * Sets the present flag.
	 * @param present The present to set.
	 */
	public void setPresent(boolean present) {
		this.present = present;
	}

	/**
	 * This method allows the caller to add a new CIM class into the DataSet
	 * container.
	 * @param className The name of the classname to be added to the container.
	 * @param instances The instances that are to be added into the container
	 * @param properties The list of properties for the class that need to be added to the container.  This would allow the caller to provide both
	 * key and non key properties.
	 * @param qualifiers The qualifiers to be added to each property.
	 * @param methods The methods that have been invoked.  These are method names, not acutal methods.  The methods themselves are returned by via the setMethod().
	 */
	public void addClass(String className, Vector instances, Vector properties, Hashtable qualifiers, Vector methods)
	{
		addClass(className,instances,properties,qualifiers, null, null, null, methods);
		}

	/**
	 * This method allows the caller to add a new CIM class into the DataSet
	 * container including Method parameter properties.
	 * @param className The name of the classname to be added to the container.
	 * @param instances The instances that are to be added into the container
	 * @param properties The list of properties for the class that need to be added to the container.  This would allow the caller to provide both
	 * key and non key properties.
	 * @param qualifiers The qualifiers to be added to each property.
	 * @param methodInstances The instance of the method parameters containing the input parameters.
	 * @param methodProperties The list of method parameter names.
	 * @param methodQualifiers The set of qualifiers for each method parameters.
	 * @param methods The methods that have been invoked.  These are method names, not acutal methods.  The methods themselves are returned by via the setMethod().
	 */
	public void addClass(String className, Vector instances, Vector properties, Hashtable qualifiers,Vector methodInstances, Vector methodProperties, Hashtable methodQualifiers, Vector methods)
	{
		
		// Builds one DataSetCIMClass from all given instances. The properties vector must be
		// non-null, because each instance filters its properties through it.
		DataSetCIMClass dscimc = new DataSetCIMClass();
		
		// Create an instance of a vector that contain the CIMInstances.
		Vector dscimi = new Vector();
		String s = null;
		
		// Temporary hashtbale to contain the qualifiers for each property.
		
		Hashtable qualTable = new Hashtable();
		
		// Loop through the instances, generating a list of properties and setting the values.
		
       for(int i=0;instances!= null && i < instances.size();i++){
       	
       	DataSetCIMInstance dsci= new DataSetCIMInstance();
       	s= ((CIMInstance)instances.elementAt(i)).getClassName();

		boolean found=false;
		Hashtable quals=null;
		CIMObjectPath cimobjpath = new CIMObjectPath(s);
		cimobjpath.setKeys(((CIMInstance)instances.elementAt(i)).getKeyValuePairs());
      	
		dsci.putName(cimobjpath.toString());
      	dsci.putClassName(s);
      	
      	dsci.putKeyPairs(getKeyValuePairs((CIMInstance)instances.elementAt(i)));
      		 // The object path string passed here becomes the stored value of a __PATH property,
      		 // whatever value the instance itself holds.
      		 Hashtable table = getProperties((CIMInstance)instances.elementAt(i),properties,dsci.getName(),"",null);
      	 Hashtable table2 = getPropertyTypes((CIMInstance)instances.elementAt(i),properties,"",null);
      	// Qualifiers are computed only for the first instance of each class name and reused for
      	// later ones, so all instances of a class share one qualifier table.
      	if(qualTable.get(s) != null) {
			quals = (Hashtable) qualTable.get(s);
			found = true;
		} else {
      	quals = getPropertyQualifiers((CIMInstance)instances.elementAt(i),properties,qualifiers,"",null);
		}
      	
      	
      	
       	// methodInstances is read at the same index i as instances, so when non-empty it must hold
       	// at least as many elements. Its parameters get the "I." prefix so they cannot clash with
       	// class properties of the same name.
       	if(methodInstances != null && methodInstances.size() != 0) {
       		
       		table = getProperties((CIMInstance)methodInstances.elementAt(i),methodProperties,((CIMInstance)methodInstances.elementAt(i)).getName(),"I.",table);
       		table2 = getPropertyTypes((CIMInstance)methodInstances.elementAt(i),methodProperties,"I.",table2);
       		if(!found) 
       			quals = getPropertyQualifiers((CIMInstance)methodInstances.elementAt(i),methodProperties,methodQualifiers,"I.",quals);
       	}
        if(!found) {
        	
        	qualTable.put(s,quals);
        	}
       	// Load the properties into the instance.
       	dsci.putProperties(table);
       	// Load the property types.
       	dsci.putPropertyTypes(table2);
       
       	// Load the instance into the instance vector.
       	dscimi.addElement(dsci);
       }

       
		// Load in the instances.
       dscimc.putInstances(dscimi);
      // Load the property names.
       dscimc.putPropertyNames(properties);

       // Load the qualifiers.
       dscimc.putQualifiers(qualTable);
       
       
       // If Method parameters have been added, these names get added last.
       if(methodProperties != null) {
			dscimc.putInputPropertyNames(methodProperties);
		}
       
       dscimc.putMethodNames(methods);

       // Add the class into the DatasetCIM container.
       m_datasetcim.addClass(className,dscimc);
	}
	
	/**
	 * Used to return the invoked methods.
	 * @param methods A array of DataSetCIMMethods that are the methods that have been invoked.
	 */
	public void setMethod(Vector methods)
	{
		
		m_datasetcim.setMethod(methods);
	}
	
	/**
	 * Maps each prefixed property name to a display value, for properties listed in props only.
	 * When ht is given, entries are added into it and the same table is returned.
	 */
	private Hashtable getProperties(CIMInstance cinst, Vector props, String path, String Pfix, Hashtable ht) {

              
     	Vector pvs = cinst.getProperties();

		Hashtable table;
        if(ht == null) {
					table = new Hashtable();
		
     	} else {
		table = ht;
		} 

		if(TRACE)Trace(8,pvs.size(),"Array size: ");
		
		for(int j=0;j < pvs.size();j++){
			
			String n = ((CIMProperty)pvs.elementAt(j)).getName();
			//Only return the properties listed.
			if(!props.contains(n)) {
				continue;
			}
			CIMValue v = ((CIMProperty)pvs.elementAt(j)).getValue();
			if(v==null) {
				// A property with no value becomes "<empty>". This differs from the "" stored for
				// a null or empty value of type string.
				table.put(Pfix+n,"<empty>");
				continue;
			}
			if(TRACE)Trace(8,j,n+" = "+v.getValue());
			
			String s=null;
			if(v.isArrayValue()){
				// Load the array into a vector object.
				Vector vex = new Vector();
				Vector lv = (Vector)v.getValue();
				// Array elements follow the same per-type rules as single values and are stored as
				// a Vector.
				for(int k=0;k< v.size();k++){

					if(v.getType().getType() == CIMDataType.STRING){
						vex.addElement(removeDoubleQuote(lv.elementAt(k).toString()));
					} else if (v.getType().getType() == CIMDataType.DATETIME) {
						s = lv.elementAt(k).toString();
						// A datetime text with neither '+' nor '-' gets '+' inserted after its
						// first 21 characters, so such text must be at least 21 long. For example,
						// 21 'a' characters followed by "BBBB" becomes the 21 'a' characters, then
						// "+BBBB".
						if(s.equals("null")) s = "<empty>";
						else if(s.indexOf("+") == -1 && s.indexOf("-") == -1) {
							s = s.substring(0,21)+"+"+s.substring(21);
						}
						vex.addElement(s);
					} else if(v.getType().getType() == CIMDataType.REFERENCE) {
						vex.addElement(unquote(lv.elementAt(k).toString()));
					} else {
						vex.addElement(lv.elementAt(k).toString());
					}
					
					if(TRACE)Trace(8,1,lv.elementAt(k).toString());
				}
				table.put(Pfix+n,vex);
				
			} else if(v.getType().getType() == CIMDataType.STRING){
								
				if(n.equals("__PATH")) {
					table.put(Pfix+n,path);
				} else 	if(!v.isNullValue() && !v.isEmpty())	{

					table.put(Pfix+n,removeDoubleQuote(v.toString()));
				} else {
					table.put(Pfix+n,"");
				}
			} else if(v.getType().getType() == CIMDataType.DATETIME) {
				s = v.toString();
				if(s.equals("null")) s = "<empty>";
				else if(s.indexOf("+") == -1 && s.indexOf("-") == -1) {
					s = s.substring(0,21)+"+"+s.substring(21);
				}
				table.put(Pfix+n,s);
			} else if(v.getType().getType() == CIMDataType.REFERENCE) {
				s= v.toString();
				table.put(Pfix+n,unquote(s));
			}
			else {
				s= v.toString();
				table.put(Pfix+n,s);
			
			}
		}

		
		return table;
	}
	
	
	/**
	 * Maps each listed, prefixed property name to its type text, adding into ht when it is given.
	 */
	private Hashtable getPropertyTypes(CIMInstance cinst, Vector props, String Pfix, Hashtable ht) {
	
		Vector pvs = cinst.getProperties();

		Hashtable table;
        if(ht == null) {
					table = new Hashtable();
		
     	} else {
		table = ht;
		} 
	
		for(int i=0;i < pvs.size();i++) {

			if(!props.contains(((CIMProperty)pvs.elementAt(i)).getName())) {
				continue;
			}
	
			String n = ((CIMProperty)pvs.elementAt(i)).getType().toString();
			// Array types are recorded by their element type, so a type text "X[]" is stored as
			// "X".
			if(n.endsWith("[]")) n = n.substring(0,n.length()-2);
			table.put(Pfix +((CIMProperty)pvs.elementAt(i)).getName(),n);

		}
		return table;
	}
	
	/**
	 * Maps each listed, prefixed property name to a table of qualifier name to value.
	 */
	private Hashtable getPropertyQualifiers(CIMInstance cinst, Vector props, Hashtable qualMap, String Pfix,Hashtable ht) {

		Hashtable table = null;
		Vector qs = cinst.getProperties();
        if(ht == null) {
					table = new Hashtable();
		
     	} else {
		table = ht;
		} 
		if(TRACE)Trace(8,2,"Qualifier table:"+qualMap);
	
	    for(int m=0;m < qs.size();m++) {
	    	String fname = ((CIMProperty)qs.elementAt(m)).getName();
	    	// qualMap must be non-null. A property with no entry in it keeps all of its
	    	// qualifiers.
	    	Vector qv =(Vector)qualMap.get(fname);
	    
	    	if(!props.contains(fname))  {
				continue;
			}
	    	if(TRACE)Trace(8,0,"qualifiers: "+qv);
			Vector vs = ((CIMProperty)qs.elementAt(m)).getQualifiers();
	    	Hashtable mquals = new Hashtable();

	    	for(int k=0;k< vs.size();k++) {
				
	    			String qu = ((CIMQualifier)vs.elementAt(k)).getName();
		    		// The qualifier name is lowercased before the lookup, so the filter lists must
		    		// hold lowercase names.
		    		if(qv != null && !qv.contains(qu.toLowerCase())) {
		    			continue;
		    	}
	    	CIMValue cv = ((CIMQualifier)vs.elementAt(k)).getValue();
	    	if(TRACE)Trace(8,0,"Qualifier:"+qu+":"+cv.toString());
	    	// Array qualifier values are kept as the raw value object, and all others as text.
	    	if (cv.isArrayValue()) {
	    		mquals.put(qu,cv.getValue());
	    	} else {
				mquals.put(qu,cv.toString());
	    	}
	    }
	    
	    	table.put(Pfix+fname,mquals);
	    }
		return table;
	}
	
	/**
	 * Returns the instance's key/value Vector in Java serialized form.
	 */
	private byte[] getKeyValuePairs(CIMInstance cinst) {
	
		Vector vx = cinst.getKeyValuePairs();
	
		if(TRACE)Trace(8,vx.size()," keys:"+vx.toString());
		ByteArrayOutputStream bos=null;
		try {
			bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(vx);

		}catch (Exception e) {
			// On failure the error is logged and whatever bytes were written so far are returned,
			// possibly none.
			Trace(8,1,"Error Serializable :"+e);
			}
		return bos.toByteArray();
	}
	
	 /**
	  * Strips at most one leading and one trailing double quote, each on its own. For example,
	  * "\"abc\"" and "\"abc" both give "abc".
	  */
	 private  String removeDoubleQuote(String value)
	 {
      		if(value==null || value.length()==0) return value;
      		String str;
      		str  = value;
      		if(value.charAt(0) == '\"') {

      				str = str.substring(1);
      			}	
      		if(str.length() > 0 && str.charAt(str.length()-1) == '\"') {

      				str = str.substring(0,str.length()-1);	
      			}

      		return str;
      	}
      	
 /**
  * Only text quoted at both ends is changed: the outer quotes go and each backslash escapes the
  * next character. So "\"a\\\"b\"" gives a"b.
  */
 private String unquote(String s) {
		
       	boolean prev=false;
       	StringBuffer sb = new StringBuffer();
       	
       	if(s.startsWith("\"") && s.endsWith("\"")) {
       	StringCharacterIterator iter = new StringCharacterIterator(s.substring(1,s.length()-1));
       	for(char c=iter.first(); c != CharacterIterator.DONE; c= iter.next())  {
    	 // prev makes an escaped backslash literal, so two backslashes yield one.
    	 if( c == '\\' && !prev) {
    	 	prev=true;
    	 	continue;
    	 	}
    	 else {
    	 prev=false;
    	 	sb.append(c);
    	 
    	 	}
    	 
    	 }
    	 return sb.toString();
    	}
 	else return s;
    	 
		}
	
	/**
	 * This method returns the generated DataSetCIM container.
	 * @return The container used to hold all the CIM class data.
	 */
	public DataSetCIM getDataSetCIM() {
		return m_datasetcim;
	}

	/**
	 * This method sets the DataSetCIM container.
	 * @param newDataSetCIM The DataSetCIM continer.
	 */
	public void setDataSetCIM(DataSetCIM newDataSetCIM) {
		this.m_datasetcim = newDataSetCIM;
	}
	
	/**
	   * The toString method for dumping the contents.
	   *
	   * @return A String that can be used to print out the contents
	   * of this class.
	   */
		public String toString() {

	  		StringBuffer sv = new StringBuffer();
	  		if(m_datasetcim != null) {
	  			sv.append("DataSetCIMGenerator:\n");
	  			sv.append(m_datasetcim.toString());
	  			}
	      	
	  	

	  		return sv.toString();
	  	}	
  
	/**
	 * Both read once, at class load. Later changes to RecordPlay debug settings do not affect this
	 * class.
	 */
	static boolean TRACE = RecordPlay.getDebug();
	static int TRACELEVEL = RecordPlay.getDebugLevel();

/**
 * Logs at error level whenever tlevel is at most TRACELEVEL, appending ":" and the size.
 */
private void Trace(int tlevel, int size,String s) {
	
	if(tlevel <= TRACELEVEL) {
		Log.Error(s+":"+size);
	}
}


}
