package de.quarador.kangaroo.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Base for connections backed by one native descriptor. The connection and every stream it hands
 * out share that descriptor.
 */
public abstract class AbstractFileDescriptor implements StreamConnection{

	protected int fd;
	protected int mode;
	
	/**
	 * Holders of the descriptor: the connection and each stream it hands out. Each close path
	 * takes one away, and close0 runs when the count reaches zero.
	 */
	protected int openCounter;

	protected int inOpenCounter;
	/**
	 * At most this many input streams may be open at once. The default of 1 makes a second open
	 * fail until the first stream is closed.
	 */
	protected int maxInOpen;
	
	protected int outOpenCounter;
	/**
	 * Same limit for output streams, also 1 by default.
	 */
	protected int maxOutOpen;

	protected boolean open;

	
    /**
     * Starts closed with no descriptor (-1). Until a subclass sets open, every stream request
     * fails in ensureOpen.
     */
    protected AbstractFileDescriptor() {
    	
     	open = false;
     	fd = -1;
     	mode = 0;
     	openCounter = 0;
     	
    	inOpenCounter = 0;
    	maxInOpen = 1;

    	outOpenCounter = 0;
    	maxOutOpen = 1;
    }

    
    protected void ensureOpen() throws IOException {
        if (!open) {
            throw new IOException("Connection closed");
        }
    }

    private void closeCon() throws IOException {
        // close0 runs only when the count reaches exactly zero, so the descriptor stays open while
        // any other holder remains.
        if (--openCounter == 0) {
            close0();
        }
    }

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.io.Connection#close()
	 */
	public synchronized void close() throws IOException {
        // The flag releases the connection's own share only once, so repeated close calls are
        // no-ops.
        if (open) {
            open = false;
            closeCon();
        }
	}

	protected abstract void close0() throws IOException;
	
	/** 
	 * Closes one input stream of this descriptor.
	 *
	 * @see FileDescriptorInputStream#close()
	 */
	private void close(FileDescriptorInputStream in) throws IOException {
		inOpenCounter--;
		closeCon();
	}	
	
	/** 
	 * Closes one output stream of this descriptor.
	 *
	 * @see FileDescriptorOutputStream#close()
	 */
	private void close(FileDescriptorOutputStream out) throws IOException {
		outOpenCounter--;
		closeCon();
	}		
	
	/*
	 * (non-Javadoc)
	 * @see javax.microedition.io.OutputConnection#openOutputStream()
	 */
	public OutputStream openOutputStream() throws IOException {
        ensureOpen();
        // Fails once maxOutOpen streams are open. ensureOpen above also rejects requests after the
        // connection is closed.
        if (outOpenCounter == maxOutOpen) {
            throw new IOException("no more output streams available");
        }
    	outOpenCounter++;
    	if ((mode & Connector.WRITE) == 0) {
 			throw new IOException("Connection not open for writing");
    	}
		openCounter++;
		return new FileDescriptorOutputStream(this, this);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.io.OutputConnection#openDataOutputStream()
	 */
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.io.InputConnection#openInputStream()
	 */
	public InputStream openInputStream() throws IOException {
        ensureOpen();
        // Fails once maxInOpen streams are open.
        if (inOpenCounter == maxInOpen) {
        	throw new IOException("no more input streams available");
            
        }
		inOpenCounter++;
		if ((mode & Connector.READ) == 0) {
			throw new IOException("Connection not open for reading");
		}

        openCounter++;
        return new FileDescriptorInputStream(this, this);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.io.InputConnection#openDataInputStream()
	 */
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}


	/** Read a single byte of data from the stream.
	 * @return the next byte of data, or <code>-1</code> if the end of the
	 * stream is reached
	 * @exception IOException if an I/O error occurs
	 */
	protected abstract int read() throws IOException;

	/** Read into an array of bytes at the specified offset, using
	 * the input stream.
	 * @param b the buffer into which the data is read
	 * @param off the start offset of the data
	 * @param len the maximum number of bytes read
	 * @return the actual number of bytes read, or -1 if the end of
	 * the stream is reached
	 * @exception IOException if an I/O error occurs
	 */
	protected int read(byte b[], int off, int len) throws IOException{
		// Subclasses supply readBytes. This wrapper is the stream-facing entry point.
		return readBytes(b, off, len);
	}
	
	/** Read into an array of bytes at the specified offset, using
	 * the input stream.
	 * @param b the buffer into which the data is read
	 * @param off the start offset of the data
	 * @param len the maximum number of bytes read
	 * @return the actual number of bytes read, or -1 if the end of
	 * the stream is reached
	 * @exception IOException if an I/O error occurs
	 */
	protected abstract int readBytes(byte b[], int off, int len) throws IOException;

	
	/** Writes a single byte to the output stream.
      * @param b the data byte to written
	 * @exception IOException if an I/O error occurs
	 */
	protected abstract void write(int b) throws IOException;

	/**
	 * Writes the content of the array <CODE>b</CODE> to
	 * the output stream.
	 * @param b the data to be written
	 * @param off the start offset in the data
     * @param len the number  bytes that are written
	 * @exception IOException If an I/O error has occurred.
	 */
	protected void write(byte b[], int off, int len) throws IOException{
		writeBytes(b, off, len);
	}
	
	/**
	 * Writes the content of the array <CODE>b</CODE> to
	 * the output stream.
	 * @param b the data to be written
	 * @param off the start offset in the data
     * @param len the number  bytes that are written
	 * @exception IOException If an I/O error has occurred.
	 */
	protected abstract void writeBytes(byte b[], int off, int len) throws IOException;

	
	/** 
	 * Returns the number of bytes that can be read from this input
	 * stream blocking.
	 *
	 * @return the number of bytes that can be read from this input stream
	 *         blocking.
	 * @exception IOException if an I/O error occurs
	 */
	protected synchronized int available() throws IOException {
		// Runs under the descriptor's monitor, the same lock close() takes.
		return available0();
	}	
	
	/** 
	 * Returns the number of bytes that can be read from this input
	 * stream blocking.
	 *
	 * @return the number of bytes that can be read from this input stream
	 *         blocking.
	 * @exception IOException if an I/O error occurs
	 */
	protected abstract int available0() throws IOException;

	/**
	 * The descriptor of a stream, which is null once the stream is closed.
	 */
	private static AbstractFileDescriptor streamOf(AbstractFileDescriptor fd) throws IOException {
		if (fd == null) {
			throw new IOException("Stream closed");
		}
		return fd;
	}

	/**
	 * Input stream over the descriptor; close gives it back to the descriptor once.
	 */
	static class FileDescriptorInputStream extends InputStream {

		private final Object lock;
		private AbstractFileDescriptor fd;

		FileDescriptorInputStream(Object lock, AbstractFileDescriptor fd) {
			this.lock = lock;
			this.fd = fd;
		}

		public int read() throws IOException {
			return streamOf(fd).read();
		}

		public int read(byte b[], int off, int len) throws IOException {
			return streamOf(fd).read(b, off, len);
		}

		public int available() throws IOException {
			return streamOf(fd).available();
		}

		public void close() throws IOException {
			synchronized (lock) {
				if (fd != null) {
					fd.close(this);
					fd = null;
				}
			}
		}
	}

	/**
	 * Output stream over the descriptor; close gives it back to the descriptor once.
	 */
	static class FileDescriptorOutputStream extends OutputStream {

		private final Object lock;
		private AbstractFileDescriptor fd;

		FileDescriptorOutputStream(Object lock, AbstractFileDescriptor fd) {
			this.lock = lock;
			this.fd = fd;
		}

		public void write(int b) throws IOException {
			streamOf(fd).write(b);
		}

		public void write(byte b[], int off, int len) throws IOException {
			streamOf(fd).write(b, off, len);
		}

		public void close() throws IOException {
			synchronized (lock) {
				if (fd != null) {
					fd.close(this);
					fd = null;
				}
			}
		}
	}
}
