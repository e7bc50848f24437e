/*
 * Decodes an escaped byte stream in which 0xff is an escape byte: 0xff 0xff reads as 0xff, 0xff
 * 0xfe reads as 0x00, and any other byte after it raises IOException. The bulk read decodes
 * through the single-byte read.
 */
package com.ibm.sysmgt.cim;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FFEncodingInputStream extends FilterInputStream {
	boolean preread=false;
	int prereaddata=0;

	public FFEncodingInputStream(InputStream arg0) {
		super(arg0);
	}
	
	public int read() throws IOException {
		int b;
		
		if(preread) {
			b = prereaddata;
			preread = false;
		} else {
			b = in.read();
		}
		if(b == -1) {	// check EOF ?
			return b;
		}
		if( (b&0xff) == 0xff ) {
			// If the stream ends right after an escape byte, -1 is returned and the lone 0xff is
			// dropped.
			b = in.read();
			if(b == -1) {	// check EOF ?
				return b;
			}
			if( (b&0xff) == 0xff ) {
				b = 0xff;
				return b;
			}
			if( (b&0xff) == 0xfe ) {
				b = 0x00;
				return b;
			}
			throw new IOException("Data Stream Error: an unsupported byte following 0xff ");
		}
		return b;
	}
	public int read(byte[] buf, int offset, int length) throws IOException {
		int b, count;
		for(count=0; count<length; count++) {
			b = read();
			if(b == -1) {	// check EOF ?
				// A partial fill returns its count, so three bytes decoded before end of stream
				// gives 3.
				return count == 0 ? -1 : count;
			}
			buf[offset++] = (byte)b;
		}
		return count;
	}
	public boolean markSupported() {	return false; }
}
