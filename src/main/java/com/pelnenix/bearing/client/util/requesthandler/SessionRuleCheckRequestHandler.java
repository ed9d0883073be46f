package com.pelnenix.bearing.client.util.requesthandler;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Provides explicit validation logic to determine if a session scheduling request
 * is valid.
 */
@Instrumented
public class SessionRuleCheckRequestHandler extends RequestHandler {
    /**
     * Create object persistence capabilities of SessionRuleCheckRequestHandler
     */
    public static final Parcelable.Creator<SessionRuleCheckRequestHandler> CREATOR = new Parcelable.Creator<SessionRuleCheckRequestHandler>() {
        public SessionRuleCheckRequestHandler createFromParcel(Parcel in) {
            return new SessionRuleCheckRequestHandler(in);
        }

        public SessionRuleCheckRequestHandler[] newArray(int size) {
            return new SessionRuleCheckRequestHandler[size];
        }
    }; 
    
    /**
     * Create instance of object when provided de-serialized data 
     * @param source
     */
    public SessionRuleCheckRequestHandler(Parcel source) {
        // No fields of its own; only the successor link is read.
        super.readFromParcel(source);
    }
    
    /**
     * Creates new instance of SessionRuleCheckRequestHandler
     */
    public SessionRuleCheckRequestHandler() {
        super();
    }
    
    /* (non-Javadoc)
     * @see com.pelnenix.bearing.client.util.requesthandler.RequestHandler#executeRequest(com.pelnenix.bearing.client.util.request.Request)
     */
    @Override
    public void executeRequest(Request request) {
        // Any other request type, including null, fails at once below.
        if (request instanceof SessionSchedulingRequest) {
            // preform asynchronus call 
            SessionSchedulingRequest schedulingRequest = (SessionSchedulingRequest) request;
            // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
            // next handler or failure callback runs on the main thread.
            AsyncTaskInstrumentation.execute(new AsyncTask<SessionSchedulingRequest, Void, Boolean>() {
               /**
                * Verifies the request targets a single session with an oid
                *
                * @param operations - instances to access properties for request execution
                * @return - true if request is valid and false otherwise
                */
               protected Boolean doInBackground(SessionSchedulingRequest... operations) {
                   // only perform the check if there is only signle item assigned
                   boolean executedSuccessfully = 1 == operations.length;
                   
                   // target of the rule check
                   SessionSchedulingRequest operation = null;
                   // Stays null when anything other than exactly one request is passed, which
                   // forces a false result.
                   String oid = null;
                   
                   // retrieve the target session/event information
                   if (executedSuccessfully) {
                       // only execute request one at a time for a particular object
                       operation = operations[0];
                       // getSession must be non-null here or the background task throws.
                       oid = operation.getSession().getOid();
                   } else {
                       CCLogger.error(SessionRuleCheckRequestHandler.class, "executeRequest", operations.length + " requests passed into execute");
                   }
               
                   // Valid only with exactly one request whose session has a non-null oid. For
                   // example, zero arguments gives false, and one argument with a null oid gives
                   // false.
                   executedSuccessfully = null != oid && executedSuccessfully;
                   
                   return executedSuccessfully;             
               }
               
               /**
                * {@inheritDoc}
                */
               @Override
               protected void onPostExecute(Boolean result) {
                   // doInBackground always returns a boxed primitive, so result is never null
                   // here.
                   if (result) { // valid operation to perform
                       // request is the same object passed to executeRequest, captured by the
                       // anonymous task.
                       SessionRuleCheckRequestHandler.this.runNextRequestHandler(request);
                   } else {
                       request.onRequestFailed();
                   }
               }
            }, schedulingRequest);
        } else {
            // This path never starts the task.
            CCLogger.warn(SessionRuleCheckRequestHandler.class, "executeRequest", "expecting to have a session scheduling request to proceed");
            
            // null handling of possible request object
            if (null != request) request.onRequestFailed();
        }        
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
