/*
 * Reads a text script of [DEFAULT] and [CIM] sections once, during construction, into tables keyed
 * by the Integer group id found on each [CIM] line, plus a few script-wide settings from
 * [DEFAULT]. The constructor sends each section header to parseDefault or parseCim. These share
 * one BufferedReader, read until the next line starting with '[', then reset the reader so the
 * constructor sees that header again. Getters answer lookups by group id, and several name-based
 * lookups match a name against the view-name table first and the class-name table second, ignoring
 * case. setHealthLevel and setPresence reopen the same file and overwrite a single byte in place
 * after a tag; they change none of the parsed tables.
 */
package com.ibm.sysmgt.cim;

import com.ibm.sysmgt.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All lookups reflect the file as parsed by the constructor; if the file cannot be opened, an
 * error is logged and every table stays empty, so getters return null, false or their fallbacks.
 */
public class CimScriptParser
{

   /**
    * Open only while the constructor runs: parseDefault and parseCim read through brQuery and rely
    * on the mark the constructor sets, and the finally block nulls both, so the section parsers
    * cannot be reused afterwards.
    */
   FileReader frQuery;
   BufferedReader brQuery;
   private File scriptFile;
   /**
    * Integer group ids in the order parseCim first added them; whether an id is present depends on
    * the record type of the last [CIM] line read for it, as parseCim adds the id for every line
    * and then removes it for AP, AC and unknown types.
    */
   private Vector groupIds = new Vector();
   /**
    * Each per-group table maps an Integer group id to the value of one [CIM] record type; a later
    * line of the same type and id replaces the earlier entry.
    */
   private Hashtable classNames = new Hashtable();
   private Hashtable classPropertyQualifier = new Hashtable();
   private Hashtable classProperties = new Hashtable();
   private Hashtable classMethods = new Hashtable();
   private Hashtable classNamespaces = new Hashtable();
   private Hashtable classHealth = new Hashtable();
   private Hashtable classQuery = new Hashtable();
   private Hashtable classOptions = new Hashtable();
   private Hashtable assocClassNames = new Hashtable();
   private Hashtable assocClassPropertyQualifier = new Hashtable();
   private Hashtable assocClassProperties = new Hashtable();
   private Hashtable assocInputs = new Hashtable();
   private Hashtable assocOutputs = new Hashtable();
   private Hashtable assocAssociations = new Hashtable();
   private Hashtable assocReferences = new Hashtable();
   private Hashtable assocResults = new Hashtable();
   private Hashtable assocAssociationRoles = new Hashtable();
   private Hashtable assocResultRoles = new Hashtable();
   private Hashtable assocViewNames = new Hashtable();
   private Hashtable assocInputProperties = new Hashtable();
   private Hashtable assocInputPropertyQualifier = new Hashtable();
   /**
    * Class name, exactly as written in a [DEFAULT] namespace line, mapped to its namespace;
    * getNameSpaceForClass looks it up with exact case.
    */
   private Hashtable namespaceMapping = new Hashtable();
   /**
    * Stays null unless [DEFAULT] has a defaultnamespace key; only getNameSpaceForClass reads it,
    * getNamespace does not.
    */
   private String defaultNameSpace = null;
   /**
    * Group id mapped to a Hashtable of view property name to real property name, built from PM
    * lines.
    */
   private Hashtable propertyMapping = new Hashtable();
   

   /**
    * True once [DEFAULT] contains a health key, whatever value follows it.
    */
   private boolean health = false;
   /**
    * These bytes are the ASCII digits 0, 1 and 2; setHealthLevel writes them straight into the
    * script text, and they are also the only file bytes it will overwrite after the health tag.
    */
   public final static byte HEALTH_GOOD    = (byte)0x30;
   public final static byte HEALTH_WARNING = (byte)0x31;
   public final static byte HEALTH_CRITICAL = (byte)0x32;
   private final static String HEALTH_TAG = "health";

   /**
    * First token after presentrule in [DEFAULT], or null if the key is absent or has no value.
    */
   private String presenceClass = null;
   public final static byte PRESENCE_NOT_DETECTED = (byte)0x30;
   public final static byte PRESENCE_DETECTED = (byte)0x31;
   /**
    * A presentrule line never matches this tag in seekTagSetByte, because the character after
    * "present" there is 'r', not whitespace or '='.
    */
   private final static String PRESENT_TAG = "present";

   private final static String PRESENTRULE_TAG = "presentrule";

   private final static String NOQUALIFIERS_TAG = "noqualifiers";
   /**
    * Set by this script's [DEFAULT] section: its parser then returns empty qualifier tables. The
    * tables are still filled, so isPropertyWritable is unaffected.
    */
   private boolean noQualifiers = false;

   /**
    * getPropertiesAndQualifiers stores every qualifier lowercased, so "Maxlen" appears as "maxlen"
    * and "w" as "write"; code that searches the qualifier vectors must use lowercase names.
    */
   public final static String QUALIFIER_ENUMERATION = "enumeration";
   public final static String QUALIFIER_MAXLEN = "Maxlen";
   public final static String QUALIFIER_VALUE_MAP = "ValueMap";
   public final static String QUALIFIER_VALUES = "Values";
   public final static String QUALIFIER_WRITE = "write";

   /**
    * Fallback namespace for getNamespace and, when no defaultnamespace key was given, for
    * getNameSpaceForClass.
    */
   public final static String NAMESPACE_DEFAULT = "root/cimv2";
   public final static String DEFAULT_NAMESPACE_TAG  = "defaultnamespace";
   public final static String NAMESPACE_TAG  = "namespace";
   
   PrintWriter out = null;
   /**
    * Constructor takes a script file
    *
    * @param scriptFile    script file
    */
   public CimScriptParser(File scriptFile)
   {
      this.scriptFile = scriptFile;
      try
      {
         // A missing file lands in the FileNotFoundException catch before any line is read,
         // leaving all tables empty.
         frQuery = new FileReader(this.scriptFile);
         brQuery = new BufferedReader(frQuery,1024);

         String str = null;
         // Header matching is a case-insensitive prefix test, so "[cim] extra" also starts a
         // section; lines outside a known section and unknown headers are read and dropped here.
         while ((str = brQuery.readLine()) != null)
         {
            brQuery.mark(1024); // a section with no lines rewinds here, to the header after it
            if(str.toUpperCase().startsWith("[DEFAULT]"))
               parseDefault();
            else if(str.toUpperCase().startsWith("[CIM]"))
               parseCim();
         }
         brQuery.close();
         frQuery.close();
      }
      catch (FileNotFoundException e)
      {
         Log.Error("File {" + scriptFile.getPath () + "} Not Found!!");
      }
      catch (IOException e)
      {
         Log.Error("IOException caught while reading query file!!");
         Log.Exception(e);
      }
      finally
      {
         brQuery = null;
         frQuery = null;
      }
   }


   /**
    * Get group ids
    *
    * @return Enumeration of group ids
    */
   public Enumeration getGroupIds()
   {
      // Enumerates the live Vector in its current order, which is the order in which parseCim
      // added the ids.
      return groupIds.elements();
   }


   /**
    * Get class name
    *
    * @param gid    group id
    * @return class name
    */
   public String getClass(Object gid)
   {
      // Returns null for an id with no C or G line. As with the other plain getters, a null gid
      // reaches Hashtable.get, which throws NullPointerException, and nothing here catches it.
      return (String)classNames.get(gid);
   }


   /**
    * Get association class name
    *
    * @param gid    group id
    * @return association class name
    */
   public String getAssocClass(Object gid)
   {
      return (String)assocClassNames.get(gid);
   }

   /**
    * Get class query 
    *
    * @param gid    group id
    * @return query
    */
   public String getQuery(Object gid)
   {
      return (String)classQuery.get(gid);
   }

   /**
    * Get options
    *
    * @param gid    group id
    * @return string
    */
   public String getOptions(Object gid)
   {
      return (String)classOptions.get(gid);
   }


   /**
    * Get input class name
    *
    * @param gid    group id
    * @return input class name
    */
   public String getInput(Object gid)
   {
      return (String)assocInputs.get(gid);
   }


   /**
    * Get output class name
    *
    * @param gid    group id
    * @return output class name
    */
   public String getOutput(Object gid)
   {
      return (String)assocOutputs.get(gid);
   }


   /**
    * Get association class name
    *
    * @param gid    group id
    * @return association class name
    */
   public String getAssociation(Object gid)
   {
      return (String)assocAssociations.get(gid);
   }


   /**
    * Get reference class name
    *
    * @param gid    group id
    * @return reference class name
    */
   public String getReference(Object gid)
   {
      return (String)assocReferences.get(gid);
   }


   /**
    * Get result class name
    *
    * @param gid    group id
    * @return result class name
    */
   public String getResult(Object gid)
   {
      return (String)assocResults.get(gid);
   }


   /**
    * Get AssociationRole class name
    *
    * @param gid    group id
    * @return AssociationRole class name
    */
   public String getAssociationRole(Object gid)
   {
      return (String)assocAssociationRoles.get(gid);
   }


   /**
    * Get ResultRole class name
    *
    * @param gid    group id
    * @return ResultRole class name
    */
   public String getResultRole(Object gid)
   {
      return (String)assocResultRoles.get(gid);
   }


   /**
    * Get View name
    *
    * @param gid    group id
    * @return view name
    */
   public String getViewName(Object gid)
   {
      return (String)assocViewNames.get(gid);
   }

   /**
    * Get input properties
    *
    * @param gid    group id
    * @return Vector of input properties
    */
   public Vector getAssociationInputProperties(Object gid)
   {
      try {
         // The catch only covers a null gid, which makes Hashtable.get throw; an id with no AI
         // line still returns null, not an empty Vector.
         return (Vector)assocInputProperties.get(gid);
      }
      catch (NullPointerException npe)  {
         return new Vector();
      }

   }

   /**
    * Get qualifier hashtable for association input properties
    *
    * @param gid    group id
    * @return Hashtable of property qualifiers
    */
   public Hashtable getInputPropQualHashtable(Object gid)
   {
      try
      {
         // With noqualifiers set in [DEFAULT], a fresh empty Hashtable is returned for every gid;
         // otherwise an unknown id gives null and only a null gid falls through to the empty
         // table.
         if(!noQualifiers)
            return (Hashtable)assocInputPropertyQualifier.get(gid);
      } catch (NullPointerException npe) {}

      return new Hashtable();
   }


   /**
    * Get qualifier hashtable
    *
    * @param gid    group id
    * @return Hashtable of property qualifiers
    */
   public Hashtable getPropQualHashtable(Object gid)
   {
      try
      {
         if(!noQualifiers)
            return (Hashtable)classPropertyQualifier.get(gid);
      } catch (NullPointerException npe) {}

      return new Hashtable();
   }


   /**
    * Get qualifier hashtable for association properties
    *
    * @param gid    group id
    * @return Hashtable of property qualifiers
    */
   public Hashtable getAssocPropQualHashtable(Object gid)
   {
      try
      {
         if(!noQualifiers)
            return (Hashtable)assocClassPropertyQualifier.get(gid);
      } catch (NullPointerException npe) {}

      return new Hashtable();
   }

   /**
    * Get properties
    *
    * @param gid    group id
    * @return Vector of properties
    */
   public Vector getProperties(Object gid)
   {
      try
      {
         return (Vector)classProperties.get(gid);
      }
      catch (NullPointerException npe)  {
         return new Vector();
      }

   }

   /**
    * Get association properties
    *
    * @param gid    group id
    * @return Vector of association properties
    */
   public Vector getAssocProperties(Object gid)
   {
      try
      {
         return (Vector)assocClassProperties.get(gid);
      }
      catch (NullPointerException npe)  {
         return new Vector();
      }

   }

   /**
    * Get Namespace
    *
    * @param gid    group id
    * @return  namespace
    */
   public String getNamespace(Object gid)
   {
      // Falls back to root/cimv2 when the group has no N line; the [DEFAULT] defaultnamespace
      // value is not consulted here.
      String s = (String)classNamespaces.get(gid);

      if(s != null)
         return s;

      return (NAMESPACE_DEFAULT);
   }


   /**
    * Get health
    *
    * @param gid    group id
    * @return  string
    */
   public String getHealthClass(Object gid)
   {
      return (String)classHealth.get(gid);
   }


   /**
    * Get methods
    *
    * @param gid    group id
    * @return  enumeration of method names
    */
   public Enumeration getMethods(Object gid)
   {
      // Never returns null: a group without an M line gives an empty enumeration.
      Vector v = (Vector)classMethods.get(gid);
      if (v != null)
         return v.elements();
      return new Vector().elements();
   }


   /**
    * Does this class exist in the classNames hashtable
    *
    * @return true/false
    */
   public boolean containsClass(String className)
   {
      // Hashtable.contains tests the values, that is the class names, with exact case, unlike the
      // name scans below, which ignore case.
      return classNames.contains(className);
   }


   /**
    * Is this property of the specified class writable?
    *
    * @param className
    * @param propertyName
    * @return true/false
    */
   public boolean isPropertyWritable(String className, String propertyName)
   {
      try
      {
         // Checks every group whose class name equals className ignoring case; Hashtable key order
         // is unspecified, so when several groups share a name, which one is tried first is not
         // fixed.
         for (Enumeration eNumenCN = classNames.keys(); eNumenCN.hasMoreElements();)
			{
				Object key = eNumenCN.nextElement();

				if (((String)classNames.get(key)).equalsIgnoreCase (className))
            {
               Hashtable tempHash = (Hashtable)classPropertyQualifier.get(key);
               // The property name lookup is case-sensitive; a group with no P or A line, or
               // without this property, makes this line throw NullPointerException, which the
               // catch turns into false for the whole call.
               if (((Vector)tempHash.get(propertyName)).contains(QUALIFIER_WRITE))
                  {
                     return true;
                  }
            }
         }
      }
      catch (NullPointerException npe)
      {
         return false;
      }
      return false;
   }


   /**
    * Is this method available with the specified class?
    *
    * @param className
    * @param methodName
    * @return true/false
    */
   public boolean isMethodAvailable(String className, String methodName)
   {
      try
      {
         for (Enumeration eNumenCN = classNames.keys(); eNumenCN.hasMoreElements();)
			{
				Object key = eNumenCN.nextElement();

				// Method names are compared with exact case through Vector.contains; a matching
				// group with no M line throws NullPointerException, and the catch returns false
				// for the whole call.
				if (((String)classNames.get(key)).equalsIgnoreCase (className))
               if (((Vector)classMethods.get(key)).contains(methodName))
                  return true;
      }
      }
      catch (NullPointerException npe)
      {
         return false;
      }

      return false;
   }


   /**
    * Get classname from viewname
    *
    * @param viewName
    * @return class name
    */
   public String getClassNameFromViewName(String viewName)
   {
      try
      {
         Log.Debug(8,"viewName: " + viewName);

         // Only groups with an AV line take part; the first view name equal to viewName ignoring
         // case decides the result.
         for (Enumeration eNumenCN = assocViewNames.keys(); eNumenCN.hasMoreElements();)
			{
				Object key = eNumenCN.nextElement();

            Log.Debug(8,"viewName list : " + assocViewNames.get(key));

            if (((String)assocViewNames.get(key)).equalsIgnoreCase (viewName) == true) {
               String tempStr =  (String)classNames.get(key);

               if (tempStr != null)  {
                  Log.Debug(8,"className: " + tempStr);
                  return tempStr;
               }
               // The view matched but its group has no C or G line, so the view name itself comes
               // back, as it does when nothing matches. Example: with AV[5]=DiskView and
               // C[5]=Disk, both "diskview" and "DISKVIEW" give "Disk".
               return viewName;
            }
         }
      }
      catch (NullPointerException npe)
      {}

      return viewName;
   }


   /**
    * Get option for class name
    *
    * @param className
    * @return options string
    */
   public String getOptionsFromClassName(String className)
   {
      try
      {
         // View names are tried before class names; a view match whose group has no OP line does
         // not stop the search, so a later view or class-name match can still supply the options.
         for (Enumeration eNumenCN = assocViewNames.keys(); eNumenCN.hasMoreElements();)
			{
				Object key = eNumenCN.nextElement();

            if (((String)assocViewNames.get(key)).equalsIgnoreCase (className) == true) {
               String tempStr =  (String)classOptions.get(key);

               if (tempStr != null)  {
                  return tempStr;
               }
            }
         }

         for (Enumeration eNumenCN = classNames.keys(); eNumenCN.hasMoreElements();)
			{
				Object key = eNumenCN.nextElement();

				if (((String)classNames.get(key)).equalsIgnoreCase (className))   {
               String tempStr = (String)classOptions.get(key);
               if(tempStr != null)
                  return tempStr;
            }
         }
      }
      catch (NullPointerException npe)
      {}

      // Null when neither pass finds a matching group with an OP line.
      return null;
   }


   /**
    * Retrieve Property from Class name and Property View
    *
    * @param className
    * @param propertyView
    * @return property name
    */
   public String getPropertyFromClassandPropertyView(String className, String propertyView)
   {
      try
      {
         Hashtable tempHash = null;
         String tempStr;

         // Unlike the options and query lookups, a view match whose group has a PM table ends the
         // search even when that table lacks propertyView, returning propertyView unchanged.
         for (Enumeration eNumenCN = assocViewNames.keys(); eNumenCN.hasMoreElements();)
			{
				Object key = eNumenCN.nextElement();

            if (((String)assocViewNames.get(key)).equalsIgnoreCase (className) == true) {
               // Example: after "PM[3]=Size:Capacity" with AV[3]=DiskView, ("diskview",
               // "Capacity") returns "Size", while ("diskview", "Free") returns "Free".
               tempHash = (Hashtable)propertyMapping.get(key);

               if (tempHash != null)  {
                  tempStr = (String)tempHash.get(propertyView);
                  if (tempStr != null)
                     return tempStr;
                  return propertyView;
               }
            }
         }

         // The class-name pass follows the same rule and is reached only if no matching view had a
         // PM table.
         for (Enumeration eNumenCN = classNames.keys(); eNumenCN.hasMoreElements();)
			{
				Object key = eNumenCN.nextElement();

				if (((String)classNames.get(key)).equalsIgnoreCase (className))   {
               tempHash = (Hashtable)propertyMapping.get(key);
               if(tempHash != null)   {
                  tempStr = (String)tempHash.get(propertyView);

                  if (tempStr != null)
                     return tempStr;
                  return propertyView;
               }
            }
         }
      }
      catch (NullPointerException npe)
      {}

      // Without any mapping, the view property name is passed through as the real name.
      return propertyView;
   }


   /**
    * Get query for class name
    *
    * @param className
    * @return query string
    */
   public String getQueryFromClassName(String className)
   {
      try
      {
         // Same two-pass search as getOptionsFromClassName, returning the Q value of the first
         // matching group that has one.
         for (Enumeration eNumenCN = assocViewNames.keys(); eNumenCN.hasMoreElements();)
			{
				Object key = eNumenCN.nextElement();

            if (((String)assocViewNames.get(key)).equalsIgnoreCase (className) == true) {
               String tempStr =  (String)classQuery.get(key);

               if (tempStr != null)  {
                  return tempStr;
               }
            }
         }

         for (Enumeration eNumenCN = classNames.keys(); eNumenCN.hasMoreElements();)
			{
				Object key = eNumenCN.nextElement();

				if (((String)classNames.get(key)).equalsIgnoreCase (className))   {
               String tempStr = (String)classQuery.get(key);
               if(tempStr != null)
                  return tempStr;
            }
         }
      }
      catch (NullPointerException npe)
      {}

      return null;
   }


   /**
    * Is health key present ?
    *
    * @return true/false
    */
   public boolean getHealth()
   {
      return health;
   }


   /**
    * set health in script file
    *
    * @param health health level byte
    */
   public void setHealthLevel(byte health)
   {
      Log.Debug (5,"Set health level : " + health);

      // Only a byte already in this set is overwritten, but health itself is written as given,
      // even if it is not one of these constants.
      byte[] bytes = {HEALTH_GOOD, HEALTH_WARNING,  HEALTH_CRITICAL};

      // Writes to the file only; getHealth and the parsed tables keep their values.
      seekTagSetByte (HEALTH_TAG, bytes, health);
   }


   /** 
    * returns presence statement
    *
    * @return presence rule, or null
    */
   public String getPresenceClass()
   {
      return presenceClass;
   }


   /**
    * set presence in script file
    *
    * @param present true/false
    */
   public void setPresence(boolean present)
   {
      Log.Debug (5,"Set presence : " + present);

      byte[] bytes = {PRESENCE_NOT_DETECTED, PRESENCE_DETECTED};

      // True writes PRESENCE_DETECTED and false writes PRESENCE_NOT_DETECTED, at the first allowed
      // byte after the present tag.
      seekTagSetByte (PRESENT_TAG, bytes, present ? PRESENCE_DETECTED : PRESENCE_NOT_DETECTED);
   }


   /**
    * Get Namespace for given classname
    *
    * @param className
    * @return namespace
    */
   public String getNameSpaceForClass(String className)
   {
      // Exact-case lookup in the [DEFAULT] namespace mapping, then defaultnamespace, then
      // root/cimv2.
      String tempStr = (String) namespaceMapping.get(className);

      if(tempStr == null)  {
         if(defaultNameSpace == null)
            return NAMESPACE_DEFAULT;

         return defaultNameSpace;
      }

      return tempStr;
   }


   /**
    * Seek for tag strings and replaces subsequent data with given byte
    *
    * @param tagName
    * @param allowedBytes
    * @param newByte
    */
   private void seekTagSetByte(String tagName, byte[] allowedBytes, byte newByte)
   {
      // lastLocation holds the offset where the current line starts in the outer loop, and in the
      // inner loop the offset of the byte about to be read, which is what lets a match seek back
      // onto that byte.
      long lastLocation = 0;
      String str = null;
      boolean foundChangeByte = false;
      byte fileByte;

      RandomAccessFile raf = null;

      try
      {
         Log.Debug (9,"File: " + scriptFile + " / byte: " + newByte);

         // The "rw" mode opens the script for in-place update; bytes are overwritten, never
         // inserted, so the file length stays the same.
         raf = new RandomAccessFile (scriptFile, "rw");

         // RandomAccessFile.readLine turns each byte into one char and strips the line terminator,
         // so the byte scan below can walk the same line byte by byte; the whole file is searched,
         // not just [DEFAULT].
         while ((str = raf.readLine ()) != null)
         {
            // Only the line is lowercased, so tagName must be lowercase, as every tag passed here
            // is.
            if (str.toLowerCase ().startsWith (tagName))
            {
               // The tag must be followed by whitespace or '=': "health=1" and "health 1" match,
               // while "healthy=1", "presentrule=x" and a bare "health" do not.
               if (str.length () > tagName.length () &&
                   (Character.isWhitespace (str.charAt (tagName.length ())) ||
                            (str.charAt (tagName.length ()) == '=')))
               {
                  Log.Debug (9,"TAG found!");
                  // go back to start of line
                  raf.seek (lastLocation);

                  // Scans from the line start: for "health = 2" the bytes h, e, a, l, t, h, space,
                  // '=' and space are not in the allowed set, then '2' is, and it is replaced. If
                  // the scan reaches end of file without a newline, readByte throws EOFException,
                  // which the catch below logs.
                  while (foundChangeByte == false)
                  {
                     fileByte = raf.readByte ();

                     switch (fileByte)
                     {
                        // A line end before any allowed byte leaves the file unchanged.
                        case '\n':  // end of line, so nothing
                        case '\r':
                           Log.Debug (9,"TAG findByte NOT found!");
                           foundChangeByte = true;
                           break;

                        default:    // check whether it is a registered byte
                           Log.Debug (9,"fileByte: '" + (char)fileByte + "'");
                           for(int i = 0; i < allowedBytes.length; i++)
                           {
                              if (fileByte == allowedBytes[i])
                              {
                                 Log.Debug (9,"TAG findByte found!");
                                 // go back to the byte just read
                                 raf.seek (lastLocation);
                                 raf.writeByte (newByte);
                                 foundChangeByte = true;
                              }
                           }
                           break;
                     }
                     lastLocation = raf.getFilePointer ();
                  }
                  // Only the first line carrying the tag is handled, whether or not a byte was
                  // replaced on it.
                  break;
               }
            }
            lastLocation = raf.getFilePointer ();
         }
         raf.close ();
      } catch (IOException ioe)
      {
         Log.Exception (ioe);
         // Closes the file after a failed read or write; no exception reaches the caller.
         try { if (raf != null) raf.close (); } catch (IOException e) {}
      }
   }


   /**
    * This parses the default section
    *  of the script file
    *
    * @exception IOException
    */
   private void parseDefault() throws IOException
   {

      String str = null;
      StringTokenizer tok;
      String tokenStr = null;

      try  {

         // Stops at the next line starting with '[' or at end of file; indented lines are not
         // skipped here, since the tokenizer drops leading delimiters.
         while ((str = brQuery.readLine()) != null
                                             && (!str.startsWith("[")))
         {
            // Marking after every line means the later reset rewinds only over the one header line
            // read since, which must fit within the 1024-character read-ahead limit.
            brQuery.mark(1024);
            // Splitting on space, tab and '=' lets "health=0", "health = 0" and "health 0" yield
            // the same key token.
            tok = new StringTokenizer(str, " \t=");

            if (tok.hasMoreTokens ())
            {
               // Keys are case-insensitive; intern() makes == against the tag constants, which are
               // interned literals, compare contents.
               tokenStr = tok.nextToken ().toLowerCase ().intern();
               if (tokenStr == CimScriptParser.HEALTH_TAG)   {
                  // Only the key's presence counts; its value in the file is changed through
                  // setHealthLevel.
                  health = true;
               }
               if (tokenStr == CimScriptParser.PRESENTRULE_TAG)   {
                  // Only the first token is kept: "presentrule = Foo Bar" stores "Foo".
                  presenceClass = tok.hasMoreTokens () ? tok.nextToken()
                                                                     : null;
               }
               if (tokenStr == CimScriptParser.NOQUALIFIERS_TAG)   {
                  Log.Debug(8,"No Qualifiers");
                  noQualifiers = true;
               }
               if (tokenStr == CimScriptParser.DEFAULT_NAMESPACE_TAG)   {
                  // A defaultnamespace key with no value stores root/cimv2.
                  defaultNameSpace = tok.hasMoreTokens () ? tok.nextToken()
                                                                     : NAMESPACE_DEFAULT; 
               }
               if (tokenStr == CimScriptParser.NAMESPACE_TAG)   {
                  // The tokenizer is handed on after the key, so "namespace = Disk:root/a
                  // Fan:root/b" yields two mappings.
                  parseNameSpaceMapping (tok);
               }
            }
         }

         // At end of file there is nothing to rewind to; otherwise reset steps back over the '['
         // line so the constructor's loop reads that header.
         if (str != null)
            brQuery.reset();
      }
      catch (Exception e) {
         // Any failure, including a reset past the mark limit, is logged and ends only this
         // section; the constructor then goes on from the reader's current position.
         Log.Exception(e);
      }
   }

   /**
    * This parses the cim section
    *  of the script file
    *
    * @exception IOException
    */
   private void parseCim() throws IOException
   {
      String str = null;
      StringTokenizer tok;
      String tokenStr = null;
      String tokenStr1 = null;

      Hashtable qualHashTable = null;
      Vector propVector = null;
      Integer gid = null;
      Vector methodVector = null;
      Hashtable propMappingTable = null;

      try
      {
         debug("parseCM");
         // Same section-end rule and mark handling as parseDefault.
         while ((str = brQuery.readLine()) != null
                                             && (!str.startsWith("[")))
         {
            brQuery.mark(1024);
            // '[' is a delimiter, so "C[1]=Disk" yields "C" first.
            tok = new StringTokenizer(str, " \t[");

            // Lines starting with a space or tab are ignored entirely in this section.
            if (str.startsWith(" ") || str.startsWith("\t"))
               continue; // go to next line

            if(tok.hasMoreTokens ())
            {
               // Record types are case-insensitive and interned, so the == tests below compare
               // contents.
               tokenStr = tok.nextToken ().toUpperCase ().intern();
               try
               {
                  // This call changes the tokenizer's delimiters for the rest of the line to
                  // space, tab, brackets, '=' and ','; for "C[1]=Disk" it skips '[' and returns
                  // "1".
                  tokenStr1 = tok.nextToken (" \t[]=,");
                  // Integer.decode also accepts hex such as "0x1A" and treats a leading 0 as
                  // octal, so "010" becomes group 8; a missing or non-numeric id skips the line.
                  gid = Integer.decode(tokenStr1);

                  // Every line with a valid id adds it here first; AP, AC and unknown record types
                  // remove it again below.
                  if(!groupIds.contains (gid))
                     groupIds.addElement (gid);
               }
               catch (NumberFormatException | NoSuchElementException nfe)
               {
                  Log.Error("Invalid Group Id in .script file!");
                  continue; // skip this line
               }

               // A and P are the same record: the tokens after the id, such as
               // "Name,Size{w},Speed", become the property list and its qualifier table, replacing
               // any earlier list for this group.
               if(tokenStr == "A" || tokenStr == "P")
               {

                  propVector = new Vector();
                  qualHashTable = new Hashtable ();

                  getPropertiesAndQualifiers(tok, propVector, qualHashTable);

                  Log.Debug(8,"" + gid + " : " + propVector);
                  classProperties.put (gid, propVector);
                  Log.Debug(9,"" + gid + " : " + qualHashTable);
                  classPropertyQualifier.put (gid, qualHashTable);
                  continue; // Go to next line
               }
               if(tokenStr == "AP")
               {
                  // Removes the group from groupIds, so association groups are left out of
                  // getGroupIds unless a later line for the same id adds it back.
                  groupIds.removeElement(gid);
                  propVector = new Vector();
                  qualHashTable = new Hashtable ();

                  getPropertiesAndQualifiers(tok, propVector, qualHashTable);

                  Log.Debug(8,"AssocClass : " + gid + " : " + propVector);
                  assocClassProperties.put (gid,propVector);
                  Log.Debug(9,"AssocClass : " + gid + " : " + qualHashTable);
                  assocClassPropertyQualifier.put (gid,qualHashTable);
                  continue;                     // Go to next line
               }
               // AI keeps the id in groupIds and stores the association's input properties the
               // same way as P.
               if(tokenStr == "AI")
               {

                  propVector = new Vector();
                  qualHashTable = new Hashtable ();

                  getPropertiesAndQualifiers(tok, propVector, qualHashTable);

                  assocInputProperties.put (gid,propVector);
                  assocInputPropertyQualifier.put (gid,qualHashTable);
                  continue;                     // Go to next line

               }
               if(tokenStr == "M")
               {
                  methodVector = new Vector();

                  // Example: "M[1]=Reset,Start" gives the method list [Reset, Start].
                  while (tok.hasMoreTokens())   {
                     methodVector.addElement (tok.nextToken ());
                  }

                  Log.Debug(9,"Methods : " + gid + " : " + methodVector);
                  classMethods.put (gid,methodVector);
                  continue; // Go to next line
               }
               if(tokenStr == "PM")   {

                  debug("detecting PM");

                  // "PM[3]=Size:Capacity,Free:Space" is split into one real:view pair per token.
                  propMappingTable = new Hashtable();

                  parsePropertyMapping (tok, propMappingTable);

                  propertyMapping.put (gid, propMappingTable);

                  continue;
               }

               // this processing avoids problems with classes specifed
               //  with no namespace
               str = tok.hasMoreTokens () ? tok.nextToken ("") : "";
               // nextToken("") returns the rest of the line, bracket included, and the value is
               // taken after its first '='. Example: "Q[4]=SELECT * FROM X WHERE a=1" gives
               // "]=SELECT * FROM X WHERE a=1", then "SELECT * FROM X WHERE a=1" with spaces kept;
               // without any '=', indexOf gives -1 and the whole remainder is kept.
               tokenStr1 = str.substring(str.indexOf("=")+1);

               // G and C both name the group's class.
               if(tokenStr == "G" || tokenStr == "C")
               {
                  Log.Debug(8,"" + gid + " : " + tokenStr1);
                  classNames.put (gid, tokenStr1);
               }
               else if(tokenStr == "AC")
               {
                  // AC removes the id from groupIds and stores the association class.
                  groupIds.removeElement(gid);
                  Log.Debug(8,"AssocClass : " + gid + " : " + tokenStr1);
                  assocClassNames.put (gid, tokenStr1);
               }
               else if(tokenStr == "N")
               {
                  Log.Debug(9,"Namespaces : " + gid + " : " + tokenStr1);
                  classNamespaces.put (gid, tokenStr1);
               }
               else if(tokenStr == "H")
               {
                  Log.Debug(8,"Health Class : " + gid + " : " + tokenStr1);
                  classHealth.put (gid, tokenStr1);
               }

               else if(tokenStr == "Q")
               {
                  Log.Debug(8,"Query : " + gid + " : " + tokenStr1);
                  classQuery.put (gid, tokenStr1);
               }
               else if(tokenStr == "OP")
               {
                  Log.Debug(8,"Options : " + gid + " : " + tokenStr1);
                  classOptions.put (gid, tokenStr1);
               }
               else
               {
                  if(tokenStr == "I")
                  {
                     Log.Debug(8,"Input : " + gid + " : " + tokenStr1);
                     assocInputs.put (gid, tokenStr1);
                  }
                  else
                  {
                     if(tokenStr == "O")
                     {
                        Log.Debug(8,"Output : " + gid + " : " + tokenStr1);
                        assocOutputs.put (gid, tokenStr1);
                     }
                     else
                     {
                        if(tokenStr == "AA")
                        {
                           Log.Debug(8,"Association : " + gid + " : " + tokenStr1);
                           assocAssociations.put (gid, tokenStr1);
                        }
                        else
                        {
                           if(tokenStr == "RA")
                           {
                              Log.Debug(8,"Reference : " + gid + " : " + tokenStr1);
                              assocReferences.put (gid, tokenStr1);
                           }
                           else
                           {
                              if(tokenStr == "AR")
                              {
                                 Log.Debug(8,"AssociationResult : " + gid + " : " + tokenStr1);
                                 assocResults.put (gid, tokenStr1);
                              }
                              else
                              {
                                 if(tokenStr == "AAR")
                                 {
                                    Log.Debug(8,"AssociationRole : " + gid + " : " + tokenStr1);
                                    assocAssociationRoles.put (gid, tokenStr1);
                                 }
                                 else
                                 {
                                    if(tokenStr == "ARR")
                                    {
                                       Log.Debug(8,"AssociationResultRoleQuery : " + gid + " : " + tokenStr1);
                                       assocResultRoles.put (gid, tokenStr1);
                                    }
                                    else
                                    {
                                       // AV names a view; any other record type removes the id
                                       // from groupIds, so an unrecognized type can drop a group
                                       // that earlier lines added.
                                       if(tokenStr == "AV")
                                       {
                                          Log.Debug(8,"View : " + gid + " : " + tokenStr1);
                                          assocViewNames.put (gid, tokenStr1);
                                       }
                                       else
                                          groupIds.removeElement (gid);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // Same rewind as in parseDefault, so the constructor reads the next header.
         if(str != null)
            brQuery.reset();
      }
      catch (Exception e) {
         // A failure here, such as a '{' with no '}' later on its line, is logged and stops this
         // section; the constructor resumes at the reader's current line and skips until the next
         // header.
         Log.Exception(e);
      }
   }


   /** 
    * Get properties and their qualifiers from a line
    * @param tok
    * @param propVector
    * @param qualHashTable
    */
   private void getPropertiesAndQualifiers(StringTokenizer tok, Vector propVector, Hashtable qualHashTable)
   {
      Vector qualVector = null;
      String tokenStr1 = null;
      String tokenStr2 = null;
      int index1;
      int index2;
      StringTokenizer tok2;

      while(tok.hasMoreTokens ())
      {
         // Each property starts with the four default qualifiers enumeration, maxlen, valuemap and
         // values, so its qualifier vector holds at least these.
         qualVector = new Vector ();
         qualVector.addElement (QUALIFIER_ENUMERATION.toLowerCase());
         qualVector.addElement (QUALIFIER_MAXLEN.toLowerCase());
         qualVector.addElement (QUALIFIER_VALUE_MAP.toLowerCase());
         qualVector.addElement (QUALIFIER_VALUES.toLowerCase());
         tokenStr1 = tok.nextToken ();

         // check for qualifiers in the property field
         if ((index1 = tokenStr1.indexOf ('{')) > 0)  {
            // The line is split at commas too, so "Size{w,Maxlen}" is joined again up to its '}'.
            while ((index2 = tokenStr1.indexOf ('}')) < 0 && tok.hasMoreTokens ())
               tokenStr1 = tokenStr1 + "," + tok.nextToken ();

            // Example: "Size{w,Maxlen}" adds "write" and "maxlen" after the defaults and leaves
            // the property name "Size"; a brace at the very start of a token is not read as a
            // qualifier list, because the index must be above 0.
            tok2 = new StringTokenizer(tokenStr1.substring(index1 + 1, index2), " \t,");
            tokenStr1 = tokenStr1.substring(0, index1);

            while (tok2.hasMoreTokens ())
            {
               tokenStr2 = tok2.nextToken ();
               if (tokenStr2.equalsIgnoreCase ("w"))
               {
                  qualVector.addElement (QUALIFIER_WRITE.toLowerCase());
               } else
               {
                  qualVector.addElement (tokenStr2.toLowerCase());
               }
            }
         }
         // A property listed twice appears twice in the Vector, while its qualifier entry holds
         // only the last occurrence's qualifiers.
         propVector.addElement (tokenStr1);
         qualHashTable.put (tokenStr1, qualVector);
      }

      return;
   }

   /**
    * This method processes the [default] namespace entry of the script,
    * mapping class names to namespaces
    *
    * @param tok tokenizer positioned after the namespace tag
    */
   private void parseNameSpaceMapping(StringTokenizer tok)
   {

      String tokenStr = null;
      String actualClassName = null;
      String namespace = null;
      int index = 0;

      while(tok.hasMoreTokens ())
      {
         tokenStr = tok.nextToken ();

         index = tokenStr.indexOf(":");

         // Splits at the first ':', so "Disk:root:x" maps Disk to "root:x"; tokens without ':' or
         // starting with it are ignored, and a later mapping for the same class replaces the
         // earlier one.
         if (0 < index) {
            actualClassName = tokenStr.substring(0,index);
            namespace = tokenStr.substring(index + 1);

            namespaceMapping.put(actualClassName, namespace);
         }
      }
   }

   /**
    * This method processes a [CIM] property mapping line,
    * mapping view property names to real property names
    *
    * @param tok tokenizer positioned after the group id
    * @param propertyMapping table receiving the mappings
    */
   private void parsePropertyMapping(StringTokenizer tok, Hashtable propertyMapping)
   {
      String tokenStr = null;
      String realPropertyName = null;
      String viewPropertyName = null;
      int index = 0;

      while(tok.hasMoreTokens ())
      {
         debug("Parsing....  ");
         tokenStr = tok.nextToken ();
         index = tokenStr.indexOf(":");
         if (0 < index) {
            realPropertyName = tokenStr.substring(0,index);
            viewPropertyName = tokenStr.substring(index + 1);

            // The token is real:view but the table is keyed by the view name: "Size:Capacity"
            // stores Capacity to Size; tokens without ':' or starting with it are skipped.
            propertyMapping.put(viewPropertyName, realPropertyName);
            debug("Parsing real: " + realPropertyName + " view: " + viewPropertyName);
         }
      }
   }

   void debug(String s)
   {
   }
}
