/*
 * Exercises the static Log through Open, the write methods and Close, against one shared file at a
 * time. read closes the log before reading, so the file is complete when checked. @After closes it
 * again, so a failed assertion does not leave the log open for the next test.
 */
package com.ibm.sysmgt.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() throws Exception {
        Log.Close();
    }

    private String open(String name, int level) throws Exception {
        String path = new File(tmp.getRoot(), name).getPath();
        Log.Open(path, level);
        return path;
    }

    private static String read(String path) throws Exception {
        Log.Close();
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void levelsTwoToNineSwitchDebugOn() throws Exception {
        // 2 and 9 are the bounds of the debug range: a message at the open level is written, and
        // one level deeper is not.
        for (int level : new int[] {2, 9}) {
            String f = open("in" + level, level);
            Log.Debug(level, "wanted");
            Log.Debug(level + 1, "deeper");
            String text = read(f);
            assertTrue(text.contains("DEBUG :wanted"));
            assertFalse(text.contains("deeper"));
        }
        // outside 2..9 the level is 0 and debug is off
        for (int level : new int[] {1, 10}) {
            String f = open("out" + level, level);
            Log.Debug(1, "low");
            assertFalse(read(f).contains("low"));
        }
    }

    @Test
    public void nothingWrittenWhenNotOpen() throws Exception {
        String f = open("closed", 5);
        Log.Close();
        Log.Error("late");
        Log.Info("late");
        Log.Debug(5, "late");
        assertFalse(read(f).contains("late"));

        // a failed open leaves the log closed and drops writes silently
        Log.Open(tmp.getRoot().getPath(), 5);
        Log.Error("dropped");
        Log.Exception(new Exception("dropped"));
    }

    @Test
    public void reopenUnderAnotherNameClosesFirst() throws Exception {
        String a = open("a", 5);
        Log.Info("kept");
        // Opening a again must not lose kept, which the later read of a confirms.
        open("a", 5);
        String b = open("b", 5);
        Log.Info("second");
        String first = read(a);
        assertTrue(first.contains("kept"));
        assertTrue(first.contains("Closing Log File"));
        assertFalse(first.contains("second"));
        assertTrue(read(b).contains("second"));
    }
}
