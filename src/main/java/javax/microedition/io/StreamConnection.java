/*
 * A connection that is both an input and an output connection.
 */
package javax.microedition.io;

public interface StreamConnection extends InputConnection, OutputConnection {
}
