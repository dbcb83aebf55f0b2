/*
 * Parses a "//host:port" string into a numeric address and port: parseURL splits the text, and
 * getByName turns a dotted-decimal host into a packed int or hands any other name to a native
 * lookup. A URL is built only through parseURL, so both fields hold values that passed its checks.
 */
package de.quarador.kangaroo.io;

import java.io.IOException;

/**
 * Internal class used for url parsing.
 */
public class URL {
    /**
     * Host address packed with the first octet in the top byte; stays 0 when the host part is
     * empty.
     */
    public int addr;
    public int port;

    private URL() {}

    private URL(int addr, int port){
    	this.addr = addr;
    	this.port = port;
    }
    
    
    public static URL parseURL(String url) throws IllegalArgumentException, IOException {

        // Make sure it has "//" in front
        if (url.charAt(0) != '/'|| url.charAt(1) != '/') {
            throw new IllegalArgumentException("Protocol must start with \"//\"");
        }
        // Now it must have colon
        int colon = url.indexOf(':');
		if (colon < 0 || colon == url.length()) {
		    throw new IllegalArgumentException("no port number");
		}
		
		int addr = 0;
		int port = 0;
		
		// A colon at index 2 means there is no host, as in "//:80", which leaves addr at 0.
		if (colon != 2) {
			addr = getByName(url.substring(2, colon));
		}
	
		try {
		    // Everything after the first colon must be the port, so "//h:80" gives 80.
		    port = Integer.parseInt(url.substring(colon + 1));
		} catch (NumberFormatException e) {
		    throw new IllegalArgumentException("bad port number");
		}
		
		if (port < 0 || port > 65535) {
		    throw new IOException("illegal port number" + port);
		}

		return new URL(addr, port);
    }
    
    
    /**
     * Determines the IP address of a host, given the host's name.
     */
    public static int getByName(String host) throws java.io.IOException {
        
        if (Character.isDigit(host.charAt(0))) {
            
            int n = 0;
            int i;

            while ((i = host.indexOf('.')) > 0) {
                String octet = host.substring(0, i);
                host =  host.substring(i + 1);
                n = n << 8;
                try {
                    n |= Integer.parseInt(octet);
                } catch(NumberFormatException e) {
                    throw new IOException("bad address " + octet);
                }
            }
            // the part after the last dot is the final octet
            n = n << 8;
            try {
                n |= Integer.parseInt(host);
            } catch(NumberFormatException e) {
                throw new IOException("bad address " + host);
            }
            return n;
        } else {
            // Hosts not starting with a digit go to the native resolver.
            return lookupHostAddr0(host);
        }
    }
    
    private native static int lookupHostAddr0(String host) throws IOException;


}
