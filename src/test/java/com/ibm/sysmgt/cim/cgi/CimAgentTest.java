/*
 * Drives CimAgent and CimEngine end to end by starting each in its own JVM inside a temporary
 * product layout. Requests go in as serialized objects or XML in data/UMSagent.In, and results are
 * read back from data/UMSagent.Out, the repository MOF and the script files. layout() rebuilds the
 * folders and repository before every test, so each test starts from the same fans f1 and f2 and
 * their health records. The builders fan, table, update and profile assemble the objects a caller
 * would send, and push returns the agent's raw reply text. run fails the test on a nonzero exit
 * and returns stdout and stderr together, so tests that expect silence compare it with "".
 */
package com.ibm.sysmgt.cim.cgi;

import static org.junit.Assert.*;

import com.ibm.sysmgt.cim.CimEngine;
import com.ibm.sysmgt.cim.DataSetCIM;
import com.ibm.sysmgt.cim.DataSetCIM2;
import com.ibm.sysmgt.cim.DataSetCIMClass;
import com.ibm.sysmgt.cim.DataSetCIMGenerator;
import com.ibm.sysmgt.cim.DataSetCIMInstance;
import com.ibm.sysmgt.cim.DataSetCIMMethod;
import com.ibm.sysmgt.cim.cimfac.CIMClientFactory;
import com.ibm.sysmgt.massconfig.nfd.NfDProfile;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.security.LocalPasswordCredential;
import com.sun.wbem.security.LocalUserPrincipal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs, each started as a child process from bin/ of a fresh layout beside data/,
 * proddata/cimgui/ and httpserv/cgi-bin/, over the stand-in CIMOM's bin/cimom/root/cimv2.mof.
 */
public class CimAgentTest {
    /**
     * A fresh root for every test, deleted afterwards, so no rewritten MOF, script or output
     * carries over into the next test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fan has one key, a Label with a Write qualifier, a string array and a method with an in/out
     * and an out parameter. FanLink joins f1 to f2, so an association walk from f1 reaches f2. The
     * two health records point at f1 and at a Vent that has no instance.
     */
    static final String MOF = """
        class Fan {
            [Key] string Id;
            [Write] string Label;
            uint32 Speed;
            string Modes[];
            real32 Load;
            uint32 Reset([IN, OUT] string Mode, [OUT] uint32 Code);
        };
        class FanLink { [Key] Fan REF Left; [Key] Fan REF Right; };
        class Vent { [Key] string Id; };
        class IBMPSG_UMSComponentHealth { [Key] string ObjectPath; string CurrentState; };
        instance of Fan { Id = "f1"; Label = "front"; Speed = 1200; Modes = {"low", "high"}; };
        instance of Fan { Id = "f2"; Label = "back"; Speed = 800; };
        instance of FanLink { Left = "Fan.Id=\\"f1\\""; Right = "Fan.Id=\\"f2\\""; };
        instance of IBMPSG_UMSComponentHealth { ObjectPath = "Fan.Id=\\"f1\\""; CurrentState = "2"; };
        instance of IBMPSG_UMSComponentHealth { ObjectPath = "Vent.Id=\\"v1\\""; CurrentState = "1"; };
        """;
    /**
     * Class 1 is Fan with four listed properties, Label carrying a {w} suffix, and method Reset.
     * Class 2 is command with method echoargs, which the put test backs with a program of that
     * name in httpserv/cgi-bin.
     */
    static final String SCRIPT = "[CIM]\nC[1]=Fan\nP[1]=Id,Label{w},Speed,Modes\nM[1]=Reset\nC[2]=command\nM[2]=echoargs\n";

    /**
     * Set by layout. mof is bin/cimom/root/cimv2.mof, the repository file that tests rewrite and
     * then read back through mof().
     */
    File bin, data, cimgui, mof;

    @Before
    public void layout() throws Exception {
        // The folders mirror the product tree that the child processes find relative to bin/,
        // which run makes their working directory.
        bin = tmp.newFolder("bin");
        data = tmp.newFolder("data");
        cimgui = tmp.newFolder("proddata", "cimgui");
        // Created empty here so a test can drop command programs into it.
        tmp.newFolder("httpserv", "cgi-bin");
        mof = new File(bin, "cimom/root/cimv2.mof");
        // newFolder made only bin/, so cimom/root must be created before the MOF is written.
        mof.getParentFile().mkdirs();
        write(mof, MOF);
    }

    static void write(File f, String text) throws Exception {
        // Uses the platform default charset, the same one mof() and the tests' new String reads
        // decode with, so the text round-trips.
        Files.write(f.toPath(), text.getBytes());
    }

    String mof() throws Exception {
        return new String(Files.readAllBytes(mof.toPath()));
    }

    /** Starts a main class with bin/ as working directory; returns what it printed. */
    String run(Class main, String... args) throws Exception {
        // Reuses the running JVM's java binary and class path, so the child sees the same compiled
        // classes, including this test class when its main is run.
        Vector cmd = new Vector(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets a single read drain both streams. Reading to the end
        // before waitFor keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(bin).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The captured output is the assertion message, so a child that fails shows its stack
        // trace in the test report.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    void writeIn(Object request) throws Exception {
        // Overwrites any earlier request; the agent takes exactly one serialized object from this
        // file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(data, "UMSagent.In")))) {
            out.writeObject(request);
        }
    }

    Object readOut() throws Exception {
        // Throws if the run left no UMSagent.Out or an empty one, which makes a silent failure to
        // answer fail the test.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(data, "UMSagent.Out")))) {
            return in.readObject();
        }
    }

    static DataSetCIMClass dataSetClass(DataSetCIM d, int i) {
        return (DataSetCIMClass)d.getDataSetCIMClasses().elementAt(i);
    }

    static DataSetCIMInstance instance(DataSetCIMClass c, int i) {
        return (DataSetCIMInstance)c.getInstances().elementAt(i);
    }

    /** A Fan instance as a caller names it: its key pairs and the given property values. */
    static DataSetCIMInstance fan(String id, String... values) throws Exception {
        DataSetCIMInstance i = new DataSetCIMInstance();
        i.putClassName("Fan");
        i.putName("Fan.Id=\"" + id + "\"");
        Vector keys = new Vector();
        keys.add(new CIMProperty("Id", new CIMDataType(CIMDataType.STRING), new CIMValue(id), new Vector()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(keys);
        i.putKeyPairs(bytes.toByteArray());
        i.putProperties(table(values));
        return i;
    }

    static Hashtable table(String... pairs) {
        Hashtable t = new Hashtable();
        // Takes name and value two at a time. An odd count throws ArrayIndexOutOfBoundsException,
        // and a repeated name keeps its last value.
        for (int k = 0; k < pairs.length; k += 2)
            t.put(pairs[k], pairs[k + 1]);
        return t;
    }

    static DataSetCIM2 update(DataSetCIMInstance i) {
        // Only the update table is filled, keyed by the instance's object path text, e.g.
        // Fan.Id="f1".
        DataSetCIM2 d = new DataSetCIM2();
        d.setUpdate(table());
        d.getUpdate().put(i.getName(), i);
        return d;
    }

    static NfDProfile profile(int id, String name, String server, boolean onetime, DataSetCIM2 d) {
        // Every profile uses task fans and version 1, which is why each push reply record begins
        // host%fans%1%.
        NfDProfile p = new NfDProfile();
        p.id = id;
        p.taskNm = "fans";
        p.name = name;
        p.version = 1;
        p.serveraddress = server;
        p.onetime = onetime;
        p.setDataSetCIM(new Vector(Arrays.asList(d)));
        return p;
    }

    String push(NfDProfile... profiles) throws Exception {
        // All profiles travel as one serialized Vector. The reply is returned as raw text because
        // the assertions compare it with %-delimited records.
        writeIn(new Vector(Arrays.asList(profiles)));
        run(CimAgent.class, "push", "x");
        return new String(Files.readAllBytes(new File(data, "UMSagent.Out").toPath()));
    }

    @Test
    public void queryGivesInstancesMethodsAndDebugLog() throws Exception {
        write(new File(cimgui, "fans.script"), SCRIPT);
        // With debug switched on, the agent is still expected to print nothing, while writing
        // CimEngine.log in bin/.
        write(new File(bin, "recordplay.ini"), "debug=on\ndebuglevel=8\n");
        assertEquals("", run(CimAgent.class, "query", "fans"));
        DataSetCIM out = (DataSetCIM)readOut();
        assertEquals(Arrays.asList("Fan", "command"), out.getDataSetCIMClassNames());
        DataSetCIMClass fans = dataSetClass(out, 0);
        assertEquals(2, fans.getInstances().size());
        DataSetCIMInstance f1 = instance(fans, 0);
        assertEquals("Fan.Id=\"f1\"", f1.getName());
        // Copied, so removing Modes does not alter the instance under test. Modes comes back as a
        // List, not a string, so it is compared on its own.
        Hashtable values = new Hashtable(f1.getProperties());
        assertEquals(Arrays.asList("low", "high"), values.remove("Modes"));
        assertEquals(table("Id", "f1", "Label", "front", "Speed", "1200"), values);
        assertTrue(f1.toString(), f1.toString().contains("Speed=uint32"));
        assertTrue(fans.toString(), fans.toString().contains("methods [Reset]"));
        assertTrue(dataSetClass(out, 1).toString().contains("methods [echoargs]"));
        assertTrue(new String(Files.readAllBytes(new File(bin, "CimEngine.log").toPath())).contains("Query Success"));
    }

    @Test
    public void queryWithoutRepositoryStopsQuietly() throws Exception {
        // With no repository file, the agent is expected to exit 0, print nothing and leave no
        // UMSagent.Out.
        mof.delete();
        write(new File(cimgui, "fans.script"), SCRIPT);
        assertEquals("", run(CimAgent.class, "query", "fans"));
        assertFalse(new File(data, "UMSagent.Out").exists());
    }

    @Test
    public void queryWithParameterFollowsTheAssociation() throws Exception {
        // Section 2 names FanLink and LinkedFan. The test expects a result class called LinkedFan
        // that holds only f2, the Fan that FanLink joins to the selected f1, with just Id and
        // Label.
        write(new File(cimgui, "links.script"), "[CIM]\nI[2]=input\nAA[2]=FanLink\nAV[2]=LinkedFan\nP[2]=Id,Label\n");
        DataSetCIM request = new DataSetCIM();
        request.setStartObject("SELECT * FROM Fan WHERE Id = 'f1'");
        writeIn(request);
        run(CimAgent.class, "querywithparameter", "links");
        DataSetCIM out = (DataSetCIM)readOut();
        assertEquals(Arrays.asList("LinkedFan"), out.getDataSetCIMClassNames());
        assertEquals(1, dataSetClass(out, 0).getInstances().size());
        assertEquals(table("Id", "f2", "Label", "back"), instance(dataSetClass(out, 0), 0).getProperties());
    }

    @Test
    public void putUpdatesCreatesDeletesAndInvokes() throws Exception {
        // put and push find the task's script under this suffixed file name.
        write(new File(cimgui, "fans.script.4"), SCRIPT);
        File echo = new File(tmp.getRoot(), "httpserv/cgi-bin/echoargs");
        // Writing 100000 bytes to stderr exceeds what a pipe normally buffers, so the run only
        // finishes if the agent reads that stream while the program runs.
        write(echo, "#!/bin/sh\necho \"$@\" $GREETING $LD_LIBRARY_PATH $SECURITY_LEVEL\nhead -c 100000 /dev/zero >&2\n");
        echo.setExecutable(true);
        // A Vent instance exists from the start, so the check below can show that deleting v2 was
        // skipped.
        write(mof, mof() + "instance of Vent { Id = \"v2\"; };\n");
        // Both are built by fan and keep Fan.Id=... names; only their class name is switched to
        // Vent.
        DataSetCIMInstance newVent = fan("v1", "Id", "v1"), oldVent = fan("v2");
        newVent.putClassName("Vent");
        oldVent.putClassName("Vent");

        // Speed is sent as 99, yet the MOF is expected to keep 1200 while Label changes. Label is
        // the property the script marks {w}.
        DataSetCIM2 request = update(fan("f1", "Label", "left", "Speed", "99"));
        // Load is not in the script's property list, yet the created f3 is expected to carry it.
        request.setCreate(new Vector(Arrays.asList(fan("f3", "Id", "f3", "Label", "new", "Load", "1.5"), newVent)));
        request.setDelete(new Vector(Arrays.asList(fan("f2"), oldVent)));
        DataSetCIMMethod reset = new DataSetCIMMethod();
        reset.putClassName("Fan");
        reset.putMethodName("Reset");
        reset.putInputParameters(table("Mode", "fast"));
        reset.putInstance(fan("f1"));
        DataSetCIMMethod command = new DataSetCIMMethod();
        command.putClassName("command");
        command.putMethodName("echoargs");
        command.putInputParameters(table("argument0", "hello", "argument1", "world"));
        // Each entry is a NAME=value string meant for the program's environment.
        command.getInputParameters().put("enviroment", new String[] {"GREETING=hi", "LD_LIBRARY_PATH=/nowhere"});
        // No parameters and no environment. The expected output "4\n" shows that empty arguments
        // and unset variables print nothing.
        DataSetCIMMethod bare = new DataSetCIMMethod();
        bare.putClassName("command");
        bare.putMethodName("echoargs");
        request.setMethod(new Vector(Arrays.asList(reset, command, bare)));
        writeIn(request);
        run(CimAgent.class, "put", "fans");

        String mof = mof();
        // The rewritten MOF is expected to hold each property on its own tab-indented line, in
        // declaration order.
        assertTrue(mof, mof.contains("Id = \"f1\";\n\tLabel = \"left\";\n\tSpeed = 1200;"));
        assertTrue(mof, mof.contains("Id = \"f3\";\n\tLabel = \"new\";\n\tLoad = 1.5;"));
        assertFalse(mof, mof.contains("\"f2\";"));
        // the script has no Vent, so none is created or deleted
        assertFalse(mof, mof.contains("\"v1\";"));
        assertTrue(mof, mof.contains("Id = \"v2\";"));
        Vector methods = ((DataSetCIM)readOut()).getMethod();
        reset = (DataSetCIMMethod)methods.elementAt(0);
        assertEquals("0", reset.getOutputValue());
        // Mode comes back unchanged as an in/out parameter. The out parameter Code is never set,
        // so it comes back as the text null.
        assertEquals(table("Mode", "fast", "Code", "null"), reset.getOutputParameters());
        assertTrue(reset.getExecuteFlag());
        command = (DataSetCIMMethod)methods.elementAt(1);
        // the caller's loader variable is dropped; the error stream is drained
        assertEquals("hello world hi 4\n", new String((byte[])command.getOutputParameters().get("output")));
        assertEquals(0, command.getOutputParameters().get("return"));
        assertEquals("0", command.getOutputValue());
        assertTrue(command.getExecuteFlag());
        assertEquals("4\n", new String((byte[])((DataSetCIMMethod)methods.elementAt(2)).getOutputParameters().get("output")));
    }

    @Test
    public void pushReportsConflictAndOverwriteAndProtectsFields() throws Exception {
        write(new File(cimgui, "fans.script.4"), SCRIPT);
        DataSetCIM2 a = update(fan("f1", "Label", "A"));
        DataSetCIM2 b = update(fan("f2", "Label", "B"));
        a.setProtectedFields(new Vector(Arrays.asList("Label")));
        b.setProtectedFields(new Vector(Arrays.asList("Label", "Speed")));
        // Both profiles target task fans on hostA. a is reported with an empty last field, while
        // b, a second profile for the same host and task, is marked CONFLICT. Both updates still
        // reach the MOF, as the next assertion checks.
        assertEquals("hostA%fans%1%OK%a%1%;hostA%fans%1%OK%b%2%CONFLICT%;",
            push(profile(1, "a", "hostA", false, a), profile(2, "b", "hostA", false, b)));
        assertTrue(mof().contains("Label = \"A\";") && mof().contains("Label = \"B\";"));
        Hashtable db;
        // The database file holds a Hashtable keyed by task, and fans is expected to hold both
        // pushed profiles.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(data, "UMSDataBase.dat")))) {
            db = (Hashtable)in.readObject();
        }
        assertEquals(2, ((Hashtable)db.get("fans")).size());

        // a query of a script that the ini maps to the task carries the task's protected fields
        write(new File(bin, "nfUMSconfig.ini"), "mapping.fans=fans\n");
        run(CimAgent.class, "query", "fans");
        // The expected list equals b's protected fields, which also contain a's Label.
        assertEquals(Arrays.asList("Label", "Speed"), ((DataSetCIM2)readOut()).getProtectedFields());

        // The same profiles sent to another host: a now reports OVERWRITE, b still reports
        // CONFLICT, and each record ends in null.
        assertEquals("hostB%fans%1%OK%a%1%OVERWRITE%null;hostB%fans%1%OK%b%2%CONFLICT%null;",
            push(profile(1, "a", "hostB", false, a), profile(2, "b", "hostB", false, b)));
    }

    @Test
    public void forcePutsDriftedProfilesBackButNotOneTimeOnes() throws Exception {
        write(new File(cimgui, "fans.script.4"), SCRIPT);
        // the task's profiles are walked from the highest id down: first a kept one, then a one-time one
        push(profile(1, "once", "host", true, update(fan("f2", "Label", "once"))),
            profile(2, "kept", "host", false, update(fan("f1", "Label", "kept"))));
        // Simulates drift by rewriting both pushed labels directly in the repository.
        write(mof, mof().replace("\"once\"", "\"drifted\"").replace("\"kept\"", "\"drifted\""));
        run(CimAgent.class, "force", "x");
        // force restores the kept profile's f1 label but leaves f2, which belongs to a one-time
        // profile, drifted.
        assertTrue(mof(), mof().contains("Id = \"f1\";\n\tLabel = \"kept\";"));
        assertTrue(mof(), mof().contains("Id = \"f2\";\n\tLabel = \"drifted\";"));

        // first a one-time one, then a kept one
        push(profile(3, "kept", "host", false, update(fan("f1", "Label", "kept"))),
            profile(4, "once", "host", true, update(fan("f2", "Label", "once"))));
        write(mof, mof().replace("\"once\"", "\"drifted\"").replace("\"kept\"", "\"drifted\""));
        run(CimAgent.class, "force", "x");
        assertTrue(mof(), mof().contains("Id = \"f1\";\n\tLabel = \"kept\";"));
        assertTrue(mof(), mof().contains("Id = \"f2\";\n\tLabel = \"drifted\";"));
    }

    /** Records a query, in a child process: args are the script and the stream's file. */
    public static void main(String[] args) throws Exception {
        // Connects to root/cimv2 on localhost with a default local principal and credential, and
        // calls Query directly. recordplay.ini's record status then makes it write
        // fans.script.output in bin/.
        new CimEngine(CIMClientFactory.getClient(new CIMNameSpace("localhost", "root/cimv2"), new LocalUserPrincipal(),
            new LocalPasswordCredential())).Query(new DataSetCIMGenerator(), new File(args[0]), new FileOutputStream(args[1]));
    }

    @Test
    public void playReturnsTheRecordedQuery() throws Exception {
        File script = new File(cimgui, "fans.script");
        write(script, SCRIPT);
        write(new File(bin, "recordplay.ini"), "status=record\n");
        // Runs this class's main rather than the agent, to record a query before the repository
        // changes.
        run(CimAgentTest.class, script.getPath(), new File(tmp.getRoot(), "stream").getPath());
        assertTrue(new File(bin, "fans.script.output").exists());

        // The repository changes after recording, so getting front back shows that play answers
        // from the recording, not the repository.
        write(mof, mof().replace("front", "changed"));
        write(new File(bin, "recordplay.ini"), "status=play\n");
        run(CimAgent.class, "query", "fans");
        assertEquals("front", instance(dataSetClass((DataSetCIM)readOut(), 0), 0).getProperties().get("Label"));
    }

    @Test
    public void xml2cimTurnsInstancesIntoADataSet() throws Exception {
        // The %s slots are Id and Speed. Id carries a Key qualifier, so each instance's name is
        // built from it, e.g. Fan.Id="x2".
        String property = "<PROPERTY NAME=\"Id\" TYPE=\"string\"><QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>true</VALUE>"
            + "</QUALIFIER><VALUE>%s</VALUE></PROPERTY><PROPERTY NAME=\"Speed\" TYPE=\"uint32\"><VALUE>%s</VALUE></PROPERTY>"
            + "<PROPERTY.ARRAY NAME=\"Modes\" TYPE=\"string\"><VALUE.ARRAY><VALUE>low</VALUE></VALUE.ARRAY></PROPERTY.ARRAY>";
        write(new File(data, "UMSagent.In"), "<CIM><DECLARATION><INSTANCE CLASSNAME=\"Fan\">" + String.format(property, "x1", "5")
            + "</INSTANCE><INSTANCE CLASSNAME=\"Fan\">" + String.format(property, "x2", "6") + "</INSTANCE></DECLARATION></CIM>");
        run(CimAgent.class, "xml2cim", "x");
        DataSetCIM out = (DataSetCIM)readOut();
        assertEquals(Arrays.asList("Fan"), out.getDataSetCIMClassNames());
        DataSetCIMInstance x2 = instance(dataSetClass(out, 0), 1);
        assertEquals("Fan.Id=\"x2\"", x2.getName());
        assertEquals("x2", x2.getProperties().get("Id"));
        assertEquals("6", x2.getProperties().get("Speed"));
        assertEquals(Arrays.asList("low"), x2.getProperties().get("Modes"));

        // soon does not match the yyyymmddhhmmss.mmmmmm form CIMDateTime accepts. The expected
        // result is an empty UMSagent.Out, not a missing one.
        write(new File(data, "UMSagent.In"), "<CIM><INSTANCE CLASSNAME=\"Fan\"><PROPERTY NAME=\"Born\" TYPE=\"datetime\">"
            + "<VALUE>soon</VALUE></PROPERTY></INSTANCE></CIM>");
        run(CimAgent.class, "xml2cim", "x");
        assertEquals(0, new File(data, "UMSagent.Out").length());
    }

    @Test
    public void healthUpdateWritesHealthAndPresenceBytes() throws Exception {
        File scripts = tmp.newFolder("scripts");
        File health = new File(scripts, "health.script");
        File fans = new File(scripts, "fans.script");
        File vents = new File(scripts, "vents.script");
        write(health, "[DEFAULT]\nhealth=0\n");
        write(fans, "[DEFAULT]\nhealth=0\npresent=0\npresentrule=Fan\n[CIM]\nC[1]=Fan\nH[1]=IBMPSG_UMSComponentHealth\n");
        write(vents, "[DEFAULT]\npresent=1\npresentrule=Vent\n");
        // f2 is worse than f1, and its health comes after that of v1, which is no Fan
        write(mof, mof() + "instance of IBMPSG_UMSComponentHealth { ObjectPath = \"Fan.Id=\\\"f2\\\"\"; CurrentState = \"3\"; };\n");
        // a group of another namespace is measured there
        File disks = new File(scripts, "disks.script");
        write(disks, "[DEFAULT]\nhealth=0\n[CIM]\nC[1]=Disk\nN[1]=root/ibm\nH[1]=IBMPSG_UMSComponentHealth\n");
        write(new File(bin, "cimom/root/ibm.mof"), "class Disk { [Key] string Id; };\n"
            + "class IBMPSG_UMSComponentHealth { [Key] string ObjectPath; string CurrentState; };\ninstance of Disk { Id = \"d1\"; };\n"
            + "instance of IBMPSG_UMSComponentHealth { ObjectPath = \"Disk.Id=\\\"d1\\\"\"; CurrentState = \"1\"; };\n");
        // CimEngine's main takes the scripts folder and rewrites the health and present values of
        // each script in place.
        run(CimEngine.class, scripts.getPath());
        // health.script has no CIM section, yet it is expected to receive 3, the highest
        // CurrentState among the measured records.
        assertEquals("[DEFAULT]\nhealth=3\n", new String(Files.readAllBytes(health.toPath())));
        String f = new String(Files.readAllBytes(fans.toPath()));
        // present becomes 1 because Fan instances exist, and health is 3 from f2's record.
        assertTrue(f, f.startsWith("[DEFAULT]\nhealth=3\npresent=1\n"));
        // Disk's health comes from the record in root/ibm, not from root/cimv2.
        assertTrue(new String(Files.readAllBytes(disks.toPath())).startsWith("[DEFAULT]\nhealth=1\n"));
        // present falls to 0 because no Vent instance exists in the repository.
        assertTrue(new String(Files.readAllBytes(vents.toPath())).startsWith("[DEFAULT]\npresent=0\n"));
    }
}
