/*
 * Prints values as bytes to a wrapped OutputStream and never throws IOException: a failed write,
 * flush or close only sets a sticky error flag that checkError reports. Each print turns its value
 * into a String, then into default-encoded bytes, and sends them through write. println holds the
 * lock so that a value and its line separator stay together. Once close nulls the stream, later
 * calls fail ensureOpen and just set the flag.
 */
package java.io;

public class PrintStream {
    /**
     * The only constructor sets this false, so the flush steps after writes don't run.
     */
    private final boolean autoFlush;
    private boolean error;
    private OutputStream out;
    /**
     * Read once from the system property when the class loads.
     */
    private static final char[] newline = System.getProperty("line.separator")
            .toCharArray();

    public PrintStream(OutputStream out) {
        this.autoFlush = false;
        if (out == null) {
            throw new NullPointerException();
        }
        this.out = out;
    }

    public boolean checkError() {
        // Skips the flush once the stream is closed, because flushing a closed stream would itself
        // set the flag.
        if (out != null)
            flush();
        return error;
    }

    protected void setError() {
        error = true;
    }

    // If the stream is already closed, invoking close has no effect.
    // Close never throws IOException
    public void close() {
        synchronized (this) {
            if (out == null) {
                return;
            }
            try {
                flush();
                // flush runs first so that buffered bytes reach the stream before it closes.
                out.close();
            } catch (IOException e) {
                error = true;
            }

            // Nulling out makes a second close return at once.
            out = null;
        }
    }

    public void flush() {
        synchronized (this) {
            try {
                ensureOpen();
                out.flush();
            } catch (IOException e) {
                error = true;
            }
        }
    }

    public void print(Object o) {
        print(String.valueOf(o).getBytes());
    }

    public void print(String s) {
        // A null string prints as the four characters "null".
        print((s != null ? s : "null").getBytes());
    }

    public void print(boolean b) {
        print(String.valueOf(b).getBytes());
    }

    public void print(char c) {
        print(String.valueOf(c).getBytes());
    }

    public void print(char[] s) {
        print(String.valueOf(s).getBytes());
    }

    public void print(int i) {
        print(String.valueOf(i).getBytes());
    }

    public void print(long l) {
        print(String.valueOf(l).getBytes());
    }

    public void println() {
        // The separator goes out through print(char[]), so it is encoded like any other text.
        print(newline);
        if (autoFlush)
            flush();
    }

    public void println(Object o) {
        // The lock is reentrant, so the nested print and println calls take it again without
        // blocking.
        synchronized (this) {
            print(o);
            println();
        }
    }

    public void println(String s) {
        synchronized (this) {
            print(s);
            println();
        }
    }

    public void println(boolean b) {
        synchronized (this) {
            print(b);
            println();
        }
    }

    public void println(char c) {
        synchronized (this) {
            print(c);
            println();
        }
    }

    public void println(char[] s) {
        synchronized (this) {
            print(s);
            println();
        }
    }

    public void println(int i) {
        synchronized (this) {
            print(i);
            println();
        }
    }

    public void println(long l) {
        synchronized (this) {
            print(l);
            println();
        }
    }

    public void write(byte[] b, int offset, int len) {
        // Bounds are checked before the lock; a bad range throws rather than setting the error
        // flag.
        if (offset < 0 || len < 0 || offset + len > b.length) {
            throw new IndexOutOfBoundsException();
        }

        try {
            synchronized (this) {
                ensureOpen();
                out.write(b, offset, len);
            }
        } catch (IOException e) {
            error = true;
        }
        if (autoFlush)
            flush();
    }

    public void write(int b) {
        try {
            synchronized (this) {
                ensureOpen();
                out.write(b);
            }
        } catch (IOException e) {
            error = true;
        }
        // A single byte triggers a flush only when it is a newline.
        if (b == '\n' && autoFlush)
            flush();
    }

    /* convenience methods */

    private void print(byte[] b) {
        write(b, 0, b.length);
        if (autoFlush)
            flush();
    }

    private void ensureOpen() throws IOException {
        if (out == null) {
            throw new IOException("Stream closed");
        }
    }
}
