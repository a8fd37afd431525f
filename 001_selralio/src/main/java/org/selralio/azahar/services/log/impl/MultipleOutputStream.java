package org.selralio.azahar.services.log.impl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Flujo de salida que escribe cada byte en todos los flujos que recibe.
 */
class MultipleOutputStream extends OutputStream {

	private final OutputStream[] streams;

	MultipleOutputStream(OutputStream[] streams) {
		this.streams = streams;
	}

	public void write(int b) throws IOException {
		for (int i = 0; i < streams.length; i++) {
			streams[i].write(b);
		}
	}

	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < streams.length; i++) {
			streams[i].write(b, off, len);
		}
	}

	public void flush() throws IOException {
		for (int i = 0; i < streams.length; i++) {
			streams[i].flush();
		}
	}

	public void close() throws IOException {
		for (int i = 0; i < streams.length; i++) {
			streams[i].close();
		}
	}
}
