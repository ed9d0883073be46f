package com.pelnenix.bearing.client.util.requesthandler;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.schedule.service.SessionRegistrationTask;
import com.pelnenix.bearing.client.eventguide.schedule.service.SessionUnregistrationTask;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Encapsulates the behavior of submitting a request to the server for updating session
 * scheduling.
 */
@Instrumented
public class SessionSchedulingRequestHandler extends RequestHandler {
    /**
     * Create object persistence capabilities of SessionSchedulingRequestHandler
     */
    public static final Parcelable.Creator<SessionSchedulingRequestHandler> CREATOR = new Parcelable.Creator<SessionSchedulingRequestHandler>() {
        public SessionSchedulingRequestHandler createFromParcel(Parcel in) {
            return new SessionSchedulingRequestHandler(in);
        }

        public SessionSchedulingRequestHandler[] newArray(int size) {
            return new SessionSchedulingRequestHandler[size];
        }
    };   
      
    /**
     * Reachable only through CREATOR; only the successor link is read.
     */
    private SessionSchedulingRequestHandler(Parcel source) {
        super();
        
        this.readFromParcel(source);
    }
    
    /**
     * Creates new instance of SessionSchedulingRequestHandler
     */
    public SessionSchedulingRequestHandler() {
        super();
    }
    
    /* (non-Javadoc)
     * @see com.pelnenix.bearing.client.util.requesthandler.RequestHandler#executeRequest(com.pelnenix.bearing.client.util.request.Request)
     */
    @Override
    public void executeRequest(Request request) {
        // Other request types are ignored here, with no callback and no successor run.
        if (request instanceof SessionSchedulingRequest) {
            SessionSchedulingRequest schedulingRequest = (SessionSchedulingRequest) request;
            
            // depending on the session capacity feature flag, run a registration task
            // or toggle the session schedule directly
            if (ApplicationSettings.isFeatureEnabled("session_capacity")) {
                // add or remove a session reservation with scheduling server
                if (schedulingRequest.isIntendingToRegister()) { // add                
                    // THREAD_POOL_EXECUTOR lets these tasks run alongside other AsyncTasks. The
                    // request is handed to the task, and this handler itself calls no request
                    // callback and never runs its successor.
                    AsyncTaskInstrumentation.executeOnExecutor(new SessionRegistrationTask(schedulingRequest), AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else { // remove
                    AsyncTaskInstrumentation.executeOnExecutor(new SessionUnregistrationTask(schedulingRequest), AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } 
            } else { // keep a singular session registration task
                // On this path the request is not passed on; null goes to the toggle call, and no
                // request callback is made here.
                Session session = schedulingRequest.getSession();
                boolean intendToRegister = schedulingRequest.isIntendingToRegister();
                
                // schedule the session
                Session.toggleScheduleSingleAsync(session, intendToRegister, null);
            }
        }
    }    
    
    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }

}
