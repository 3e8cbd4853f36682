/*
 * Stand-in for MobAPM's URLConnectionInstrumentation (com.mob.mobapm.proxy), which no registry
 * serves: the real one wraps a connection to measure it; this hands the connection back as it is.
 */
package com.mob.mobapm.proxy;

import java.net.URLConnection;

public class URLConnectionInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
