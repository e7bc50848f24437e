/*
 * Tests DataSetCIMGenerator by building CIM instances in memory and reading back the DataSetCIM it
 * produces. Small helpers make Vectors, qualifiers and properties whose type comes from their
 * value. The tests check how each value type becomes text and how the instance name and serialized
 * key pairs come from Key properties. They also check qualifier filtering against per-property
 * lists, and the merging of method parameters into an instance under an I. prefix.
 */
package com.ibm.sysmgt.cim;

import static org.junit.Assert.*;

import com.sun.wbem.cim.*;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class DataSetCIMGeneratorTest {
    static final CIMDataType STR = new CIMDataType(CIMDataType.STRING);
    static final CIMDataType DT = new CIMDataType(CIMDataType.DATETIME);

    static Vector vec(Object... o) {
        return new Vector(Arrays.asList(o));
    }

    static CIMQualifier q(String name, Object value) {
        return new CIMQualifier(name, new CIMValue(value));
    }

    /**
     * The type is taken from the value, so tests that need a declared type with a null or missing
     * value call the CIMProperty constructor directly.
     */
    static CIMProperty prop(String name, Object value, CIMQualifier... quals) {
        CIMValue v = new CIMValue(value);
        return new CIMProperty(name, v.getType(), v, vec((Object[])quals));
    }

    static DataSetCIMClass only(DataSetCIMGenerator g) {
        return (DataSetCIMClass)g.getDataSetCIM().getDataSetCIMClasses().get(0);
    }

    static DataSetCIMInstance inst(DataSetCIMClass c, int i) {
        return (DataSetCIMInstance)c.getInstances().get(i);
    }

    @Test
    public void formatsValuesByType() throws Exception {
        CIMInstance fan = new CIMInstance("CIM_Fan", vec(
            prop("Name", "Fan1", q("Key", true)), prop("Id", new UnsignedInt32("5"), q("Key", true)),
            prop("Empty", ""), new CIMProperty("Missing", STR, null, vec()),
            new CIMProperty("NullStr", STR, new CIMValue(null, STR), vec()),
            new CIMProperty("NoDate", DT, new CIMValue(null, DT), vec()),
            prop("Born", new CIMDateTime("20261217120000.000000000")),
            prop("Plus", new CIMDateTime("20261217120000.000000+060")),
            prop("Minus", new CIMDateTime("20261217120000.000000-300")),
            prop("Slot", new CIMObjectPath("CIM_Slot", vec(prop("Tag", "s1")))),
            prop("Tags", vec("a", "b")), prop("Hidden", "h")));
        DataSetCIMGenerator g = new DataSetCIMGenerator();
        g.addClass("CIM_Fan", vec(fan), vec("Name", "Id", "Empty", "Missing", "NullStr", "NoDate",
            "Born", "Plus", "Minus", "Slot", "Tags"), new Hashtable(), vec("Reset"));

        assertEquals(vec("CIM_Fan"), g.getDataSetCIM().getDataSetCIMClassNames());
        DataSetCIMInstance i = inst(only(g), 0);
        // The name is the class followed by each Key property in order, strings quoted and numbers
        // bare: Name="Fan1",Id=5.
        assertEquals("CIM_Fan.Name=\"Fan1\",Id=5", i.getName());
        Hashtable p = i.getProperties();
        assertEquals("Fan1", p.get("Name"));
        assertEquals("5", p.get("Id"));
        assertEquals("", p.get("Empty"));
        // Nulls differ by case: a property without a CIMValue and a null datetime give <empty>,
        // while a null string value gives an empty string.
        assertEquals("<empty>", p.get("Missing"));
        assertEquals("", p.get("NullStr"));
        assertEquals("<empty>", p.get("NoDate"));
        // A datetime whose offset field is zeros prints with +000; signed offsets are kept as
        // given.
        assertEquals("20261217120000.000000+000", p.get("Born"));
        assertEquals("20261217120000.000000+060", p.get("Plus"));
        assertEquals("20261217120000.000000-300", p.get("Minus"));
        // A reference prints as its object path, in the same Class.Key="value" form as an instance
        // name.
        assertEquals("CIM_Slot.Tag=\"s1\"", p.get("Slot"));
        assertEquals(vec("a", "b"), p.get("Tags"));
        // Hidden is on the instance but not in the name list, so only the 11 listed properties are
        // copied.
        assertFalse(p.containsKey("Hidden"));
        assertEquals(11, p.size());

        String s = i.toString();
        // toString reports property types: a string array as string and a reference as its target
        // class followed by REF.
        assertTrue(s, s.matches(".*Tags=string[,}].*") && s.contains("Slot=CIM_Slot REF"));

        // The key pairs are a serialized Vector of the Key properties, read back here with
        // ObjectInputStream.
        Object keys = new ObjectInputStream(new ByteArrayInputStream(i.getKeyPairs())).readObject();
        assertEquals("[Name = \"Fan1\", Id = 5]", keys.toString());
    }

    @Test
    public void filtersQualifiersByScriptListOncePerClass() {
        CIMInstance first = new CIMInstance("CIM_Fan", vec(
            prop("Name", "a", q("Key", true), q("MaxLen", 64)),
            prop("Caption", "c", q("Description", "d"), q("ValueMap", vec("1", "2"))),
            prop("Hidden", "h", q("Deprecated", true))));
        CIMInstance second = new CIMInstance("CIM_Fan", vec(
            prop("Name", "b", q("Key", true), q("Override", "o")), prop("Caption", "c", q("Units", "u"))));
        Hashtable map = new Hashtable();
        // The list holds the lower-case name key, yet it matches the qualifier Key, so the
        // comparison ignores letter case.
        map.put("Name", vec("key"));
        DataSetCIMGenerator g = new DataSetCIMGenerator();
        g.addClass("CIM_Fan", vec(first, second), vec("Name", "Caption"), map, null);

        DataSetCIMClass c = only(g);
        // The second instance's values are still copied; only its qualifiers go unread.
        assertEquals("b", inst(c, 1).getProperties().get("Name"));
        String s = c.toString();
        // Listed "key" keeps Key, drops MaxLen; Caption, not in the map, keeps all, an array raw.
        assertTrue(s, s.contains("qualifiers {CIM_Fan={") && s.contains("Name={Key=true}"));
        assertTrue(s, s.contains("Description=\"d\"") && s.contains("ValueMap=[1, 2]"));
        assertFalse(s, s.contains("MaxLen") || s.contains("Deprecated"));
        // The second instance's qualifiers are never read.
        assertFalse(s, s.contains("Override") || s.contains("Units"));
    }

    @Test
    public void prefixesMethodParameters() {
        CIMInstance fan = new CIMInstance("CIM_Fan", vec(prop("Name", "a", q("Key", true))));
        CIMInstance params = new CIMInstance("CIM_Fan", vec(
            prop("Level", new UnsignedInt32("3"), q("In", true), q("Units", "rpm")),
            prop("Name", "p", q("In", true)), prop("Extra", "x", q("In", true))));
        Hashtable mq = new Hashtable();
        mq.put("Level", vec("in"));
        DataSetCIMGenerator g = new DataSetCIMGenerator();
        // This overload also takes parameter instances, the parameter names to copy from them, and
        // their qualifier map, before the method names.
        g.addClass("CIM_Fan", vec(fan), vec("Name"), new Hashtable(), vec(params), vec("Level", "Name"),
            mq, vec("SetLevel"));

        DataSetCIMClass c = only(g);
        Hashtable p = inst(c, 0).getProperties();
        assertEquals("a", p.get("Name"));
        // Parameters join the instance's properties under an I. prefix, so the parameter Name does
        // not clash with the property Name. Extra is not listed and is dropped, leaving 3 entries.
        assertEquals("3", p.get("I.Level"));
        assertEquals("p", p.get("I.Name"));
        assertEquals(3, p.size());
        assertTrue(inst(c, 0).toString().contains("I.Level=uint32"));
        String s = c.toString();
        assertTrue(s, s.contains("input properties [Level, Name], methods [SetLevel]"));
        // Parameter qualifiers are filtered too: the in list keeps In and drops Units for Level,
        // while Name, absent from the map, keeps all of its qualifiers.
        assertTrue(s, s.contains("I.Level={In=true}") && s.contains("I.Name={In=true}"));
        assertFalse(s, s.contains("Units") || s.contains("Extra"));
    }
}
