/*
 * Tests CimScriptParser against script files written to a temporary folder. One shared script
 * feeds most tests: a [cim] section whose keys carry bracketed group ids, and a [Default] section
 * with health, presence rule and namespace entries. The tests check the groups parsed from it and
 * the case rules of the lookups. They also check that setHealthLevel and setPresence change
 * exactly one byte of the file in place.
 */
package com.ibm.sysmgt.cim;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CimScriptParserTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // An empty first section, lower-case [cim] and op, then [DEFAULT] after [CIM].
    static final String SCRIPT = "[DEFAULT]\n[cim]\n"
        + "C[1]=CIM_Fan\nP[1]=Name{W},Caption{Key},Size{w, Maxlen}\nM[1]=Reset,Enable\n"
        + "Q[1]=SELECT * FROM CIM_Fan WHERE Name=\"a=b\"\nop[1]=deep\n"
        + "C[0x10]=CIM_Hex\nC[x]=CIM_Bad\n C[5]=CIM_Blank\n"
        + "C[2]=CIM_Chip\nI[2]=CIM_Card\nO[2]=CIM_Slot\nAA[2]=CIM_CardInSlot\n"
        + "AV[2]=ChipView\nPM[2]=Caption:Title\n"
        + "AC[3]=CIM_Assoc\nAP[4]=Antecedent{w}\n\tC[7]=CIM_Tab\n"
        + "[Default]\nhealth=0\npresentrule=CIM_Fan\ndefaultnamespace=root/ibm\n"
        + "namespace=CIM_Fan:root/fan :root/x CIM_Disk:a:b\npresent = 1\n";

    private File write(String text) throws Exception {
        File f = tmp.newFile();
        // Written as US-ASCII so each character is one byte, which lets the rewrite test index
        // file bytes by String.indexOf.
        Files.write(f.toPath(), text.getBytes("US-ASCII"));
        return f;
    }

    /**
     * Builds the expected qualifier list of a property: the four entries every listed property
     * starts with in these tests, followed by those its braces add.
     */
    private static Vector quals(String... extra) {
        Vector v = new Vector(Arrays.asList("enumeration", "maxlen", "valuemap", "values"));
        v.addAll(Arrays.asList(extra));
        return v;
    }

    @Test
    public void parsesDefaultKeys() throws Exception {
        CimScriptParser p = new CimScriptParser(write(SCRIPT));
        assertTrue(p.getHealth());
        assertEquals("CIM_Fan", p.getPresenceClass());
        // namespace holds space-separated class:namespace pairs. CIM_Fan:root/fan maps exactly,
        // CIM_Disk:a:b keeps everything after the first colon, and :root/x does not bind the empty
        // class name.
        assertEquals("root/fan", p.getNameSpaceForClass("CIM_Fan"));
        assertEquals("a:b", p.getNameSpaceForClass("CIM_Disk"));
        // Namespace lookup is case-sensitive, so cim_fan misses and falls back to
        // defaultnamespace.
        assertEquals("root/ibm", p.getNameSpaceForClass("cim_fan"));
        assertEquals("root/ibm", p.getNameSpaceForClass(""));

        // A defaultnamespace line without = and no health key give unhealthy and the root/cimv2
        // default. A file that does not exist gives the same default without throwing.
        CimScriptParser bare = new CimScriptParser(write("[DEFAULT]\ndefaultnamespace\n"));
        assertFalse(bare.getHealth());
        assertEquals("root/cimv2", bare.getNameSpaceForClass("CIM_Fan"));
        assertEquals("root/cimv2", new CimScriptParser(new File(tmp.getRoot(), "none"))
            .getNameSpaceForClass("CIM_Fan"));
    }

    @Test
    public void parsesCimKeys() throws Exception {
        CimScriptParser p = new CimScriptParser(write(SCRIPT));
        // hex id, invalid id and indented lines skipped, AC and AP groups left out
        assertEquals(Arrays.asList(1, 16, 2), Collections.list(p.getGroupIds()));
        assertEquals("CIM_Hex", p.getClass(16));
        assertFalse(p.containsClass("CIM_Bad"));
        assertFalse(p.containsClass("CIM_Blank"));
        assertFalse(p.containsClass("CIM_Tab"));

        assertEquals("CIM_Fan", p.getClass(1));
        // Qualifiers in braces match in any letter case and are trimmed. {W} and {w} both add
        // write, {Key} adds key, and {w, Maxlen} adds write then maxlen after the four common
        // entries.
        assertEquals(Arrays.asList("Name", "Caption", "Size"), p.getProperties(1));
        assertEquals(quals("write", "maxlen"), p.getPropQualHashtable(1).get("Size"));
        assertEquals(quals("write"), p.getPropQualHashtable(1).get("Name"));
        assertEquals(quals("key"), p.getPropQualHashtable(1).get("Caption"));
        assertEquals(Arrays.asList("Reset", "Enable"), Collections.list(p.getMethods(1)));
        // Only the first = splits key from value, so the query keeps the = inside its quoted
        // string.
        assertEquals("SELECT * FROM CIM_Fan WHERE Name=\"a=b\"", p.getQuery(1));
        assertEquals("deep", p.getOptions(1));

        assertEquals("CIM_Card", p.getInput(2));
        assertEquals("CIM_Slot", p.getOutput(2));
        assertEquals("CIM_CardInSlot", p.getAssociation(2));
        assertEquals("ChipView", p.getViewName(2));
        assertEquals("CIM_Assoc", p.getAssocClass(3));
        // AP keys fill a table of their own, separate from P, and their braces are parsed the same
        // way.
        assertEquals(Arrays.asList("Antecedent"), p.getAssocProperties(4));
        assertEquals(quals("write"), p.getAssocPropQualHashtable(4).get("Antecedent"));
    }

    @Test
    public void looksUpByClassAndView() throws Exception {
        CimScriptParser p = new CimScriptParser(write(SCRIPT));
        // Class names match in any letter case but property names are exact. Caption is listed
        // without write, and CIM_Chip has no P entry, so neither is writable.
        assertTrue(p.isPropertyWritable("cim_fan", "Name"));
        assertFalse(p.isPropertyWritable("CIM_Fan", "name"));
        assertFalse(p.isPropertyWritable("CIM_Fan", "Caption"));
        assertFalse(p.isPropertyWritable("CIM_Chip", "Name"));
        assertFalse(p.isPropertyWritable("CIM_Nope", "Name"));

        assertTrue(p.isMethodAvailable("CIM_FAN", "Enable"));
        assertFalse(p.isMethodAvailable("CIM_Fan", "Stop"));
        assertFalse(p.isMethodAvailable("CIM_Chip", "Reset"));

        // View names match in any letter case; an unknown view comes back unchanged as the class
        // name.
        assertEquals("CIM_Chip", p.getClassNameFromViewName("chipview"));
        assertEquals("Other", p.getClassNameFromViewName("Other"));

        // PM maps view property Title to Caption for the class, reached by either its view name or
        // its own name. A property without a mapping, or a class without PM, is returned as given.
        assertEquals("Caption", p.getPropertyFromClassandPropertyView("chipview", "Title"));
        assertEquals("Name", p.getPropertyFromClassandPropertyView("ChipView", "Name"));
        assertEquals("Caption", p.getPropertyFromClassandPropertyView("CIM_Chip", "Title"));
        assertEquals("Title", p.getPropertyFromClassandPropertyView("CIM_Fan", "Title"));
    }

    @Test
    public void setHealthAndPresenceRewriteOneByte() throws Exception {
        File f = write(SCRIPT);
        CimScriptParser p = new CimScriptParser(f);
        byte[] want = SCRIPT.getBytes("US-ASCII");

        // HEALTH_CRITICAL is written as the digit 2 over the 0 of health=0, seven characters past
        // the key's start, so the file length and every other byte stay the same.
        p.setHealthLevel(CimScriptParser.HEALTH_CRITICAL);
        want[SCRIPT.indexOf("health=0") + 7] = '2';
        assertArrayEquals(want, Files.readAllBytes(f.toPath()));

        // "presentrule=" is not the present tag
        p.setPresence(false);
        // setPresence(false) writes 0 over the 1 of present = 1, ten characters past the key's
        // start.
        want[SCRIPT.indexOf("present = 1") + 10] = '0';
        assertArrayEquals(want, Files.readAllBytes(f.toPath()));
    }
}
