/*
 * Tests FFEncodingInputStream, which treats 0xff as an escape byte. The pair 0xff 0xff decodes to
 * one 0xff and 0xff 0xfe decodes to 0. A lone trailing 0xff ends the stream, and any other byte
 * after 0xff raises IOException.
 */
package com.ibm.sysmgt.cim;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class FFEncodingInputStreamTest {
    /**
     * Takes ints so bytes above 0x7f can be written without casts; each is narrowed to a byte.
     */
    private static InputStream in(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)bytes[i];
        return new FFEncodingInputStream(new ByteArrayInputStream(b));
    }

    @Test
    public void decodesEscapes() throws IOException {
        assertEquals(0xff, in(0xff, 0xff).read());
        assertArrayEquals(new byte[] {1, (byte)0xff, 2, 0, 3},
            in(1, 0xff, 0xff, 2, 0xff, 0xfe, 3).readAllBytes());
    }

    @Test
    public void endOfStreamAfterFF() throws IOException {
        InputStream s = in(5, 0xff);
        assertEquals(5, s.read());
        assertEquals(-1, s.read());
        assertArrayEquals(new byte[] {5}, in(5, 0xff).readAllBytes());
    }

    @Test
    public void otherByteAfterFFIsAnError() {
        assertThrows(IOException.class, () -> in(0xff, 0x01).read());
    }
}
