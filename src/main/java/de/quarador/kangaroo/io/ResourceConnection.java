/*
 * Reads a resource from the class path through natives that take an integer descriptor. The
 * constructor opens the resource for reading, and the read, available and close hooks pass the
 * descriptor on. Both write hooks throw, because resources can only be read.
 */
package de.quarador.kangaroo.io;

import java.io.IOException;

import javax.microedition.io.Connector;

/**
 * Read-only connection to a resource on the VM's class path, opened by name.
 */
public class ResourceConnection extends AbstractFileDescriptor {

	/**
	 * The descriptor from open0 goes into fd, which every later native call takes. The mode is
	 * read only and the count of users starts at one.
	 */
	public ResourceConnection(String name) throws IOException {
		fd = open0(name);
		mode = Connector.READ;
		open = true;
		openCounter = 1;
	}

	protected int read() throws IOException {
		return read0(fd);
	}

	protected int readBytes(byte b[], int off, int len) throws IOException {
		return readBytes0(fd, b, off, len);
	}

	protected int available0() throws IOException {
		return available0(fd);
	}

	protected void close0() throws IOException {
		close0(fd);
	}

	protected void write(int b) throws IOException {
		throw new IOException("Resources are read only");
	}

	protected void writeBytes(byte b[], int off, int len) throws IOException {
		throw new IOException("Resources are read only");
	}

	private static native int open0(String name) throws IOException;

	private static native int read0(int fd) throws IOException;

	private static native int readBytes0(int fd, byte b[], int off, int len) throws IOException;

	private static native int available0(int fd) throws IOException;

	private static native void close0(int fd) throws IOException;
}
