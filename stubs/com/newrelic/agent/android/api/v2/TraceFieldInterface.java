/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android), which is not served.
 * Its wrappers make the plain call they wrap; nothing is reported anywhere.
 */
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {
    /** The agent adds this to each instrumented class when it builds the app; here it keeps nothing. */
    default void _nr_setTrace(Trace trace) {
    }
}
