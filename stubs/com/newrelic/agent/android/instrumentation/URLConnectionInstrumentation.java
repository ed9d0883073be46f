/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android), which is not served.
 * Its wrappers make the plain call they wrap; nothing is reported anywhere.
 */
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public final class URLConnectionInstrumentation {

    private URLConnectionInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        // Gives the connection back as it is, where the agent's method returns a wrapper around an
        // HTTP connection.
        return connection;
    }
}
