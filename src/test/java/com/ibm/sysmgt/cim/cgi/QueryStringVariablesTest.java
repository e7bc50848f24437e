/*
 * Checks that QueryStringVariables splits on & and on the first =, and URL-decodes names and
 * values.
 */
package com.ibm.sysmgt.cim.cgi;

import static org.junit.Assert.*;

import org.junit.Test;

public class QueryStringVariablesTest {
    @Test
    public void splitsPairs() {
        QueryStringVariables q = new QueryStringVariables("a=1&k=a=b&flag&last=2&");
        assertEquals("1", q.get("a"));
        assertEquals("a=b", q.get("k"));
        assertEquals("", q.get("flag"));
        assertEquals("2", q.get("last"));
        assertNull(q.get(""));
    }

    @Test
    public void decodesNamesAndValues() {
        QueryStringVariables q = new QueryStringVariables(
            "b=x+y%26z&n%2Bm=v&bad=%zz%4&sign=%+1");
        assertEquals("x y&z", q.get("b"));
        assertEquals("v", q.get("n+m"));
        assertEquals("%zz%4", q.get("bad"));
        assertEquals("% 1", q.get("sign"));
    }
}
