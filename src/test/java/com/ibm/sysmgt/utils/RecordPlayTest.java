package com.ibm.sysmgt.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordPlayTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Run in the child JVM: prints what RecordPlay read from its working directory. */
    public static void main(String[] args) {
        System.out.print(RecordPlay.getRecordPlayStatus() + " " + RecordPlay.getDebug() + " "
            + RecordPlay.getDebugLevel() + " " + RecordPlay.getDebugAppend());
    }

    /** Settings read with the given recordplay.ini, or with none when ini is null. */
    private String read(String ini) throws Exception {
        File dir = tmp.newFolder();
        if (ini != null)
            Files.write(new File(dir, RecordPlay.CONTROLFILE).toPath(), ini.getBytes());
        Process p = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), RecordPlayTest.class.getName())
            .directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void readsValuesIgnoringTheirCase() throws Exception {
        assertEquals("1 true -3 true",
            read("status=Record\ndebug=ON\ndebuglevel=-3\ndebugappend=oN\n"));
        // a missing key falls back alone, the keys after it are still read
        assertEquals("2 false 7 false", read("status=PLAY\ndebuglevel=7\n"));
        assertEquals("0 true 0 false", read("debug=on\n"));
    }

    @Test
    public void fallsBack() throws Exception {
        assertEquals("0 false 0 false",
            read("status=playback\ndebug=yes\ndebuglevel=high\ndebugappend=true\n"));
        assertEquals("0 false 0 false", read("Status=record\nDEBUG=on\nDebugLevel=5\n"));
        assertEquals("0 false 0 false", read(null));
    }
}
