package com.pelnenix.bearing.client.util.resource.drawable;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * An abstract asynchronous task that loads an ILoadable.
 *
 * @param <Ptype> - result type class of the asynchronous task
 */
@Instrumented
public abstract class WorkerTask<Ptype> extends AsyncTask<ILoadable, Void, Ptype> implements TraceFieldInterface {
    /**
     * Holds the trace passed to _nr_setTrace, as TraceFieldInterface requires; subclasses take
     * ILoadable arguments.
     */
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {}
    }
}
