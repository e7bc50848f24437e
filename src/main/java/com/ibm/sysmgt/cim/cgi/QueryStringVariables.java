package com.ibm.sysmgt.cim.cgi;

import com.ibm.sysmgt.utils.Log;

import java.text.StringCharacterIterator;
import java.util.Hashtable;

/**
 *  Used to parse a query string from a URL request.
 */
public class QueryStringVariables {
    /**
     * These are the query strings stored in a Hashtable as name/value pairs.
     */
    private Hashtable htQueryString = new Hashtable(20);

    /**
     * This is the constructor which uses the supplied query string.
     */
    QueryStringVariables(String queryString) {
        // Splits on '&', e.g. "a=1&b=x+y" gives a -> "1" and b -> "x y". A later duplicate name
        // overwrites the earlier value.
        int ampIndex;
        int start = 0;
		ampIndex = queryString.indexOf('&');
			
		while (ampIndex != -1) {
		   addVar(queryString.substring(start,ampIndex));
           start = ampIndex + 1; // move one past the begining of the next string
		   ampIndex = queryString.indexOf('&',start);
        }
        
        // A trailing '&' leaves start equal to the length, so no empty pair is added for it.
        if(start < queryString.length()) {
            addVar(queryString.substring(start));
        }

        Log.Debug("Query_String = " + htQueryString.toString());    
	}

    /** 
     * Break the name/value pair apart so they can be added to a hashtable.
     */
    public void addVar(String nvString) {
        // Only the first '=' splits, so "k=a=b" maps k to "a=b". A pair with no '=' maps its name
        // to an empty value.
        int idx = nvString.indexOf('=');
			
		if (idx == -1) {
			htQueryString.put(decode(nvString),"");
        } else {
			htQueryString.put(decode(nvString.substring(0,idx)),
                          		 decode(nvString.substring(idx+1)));
		}
	}

    /**
     *decodes a string that have special 
     *characters like %26
     *also converts blank character + to " "
     */
    public String decode(String str) {

		if (str.length() == 0) return str;

		StringCharacterIterator iterator = new StringCharacterIterator(str);
		StringBuffer output = new StringBuffer();

		for(char c = iterator.first(); c != iterator.DONE; 
															c = iterator.next()){
			switch (c) {
				case '+':
					output.append(' ');
					break;
				case '%':
					int index = iterator.getIndex(); 
					char[] digits = new char[2];
					digits[0] = iterator.next();
					digits[1] = iterator.next();
					 
					// Each valid %XX becomes one char of that code, e.g. "%26" gives '&'. With too
					// few or non-hex digits the iterator rewinds, so '%' is kept as text and the
					// following chars are read normally.
					if(digits[1] != iterator.DONE && Character.digit(digits[0], 16) >= 0) {
						try {
							output.append((char)Integer.parseInt(
											new String(digits),16));
							break;
						} catch (NumberFormatException e) {
							//fall through
						}
					}
					 
					iterator.setIndex(index);
					// fall through ; allow the result to be appended to the
					// output buffer so the user can see how the string 
					// was parsed
				default:
					output.append(c);
					break;
			}

		}
		return output.toString();
    }

	 /**
	  * Obtain the query string value from the hashtable
	  */
    public String get(String qsString) {
		return ((String)htQueryString.get(qsString));
    }
}
