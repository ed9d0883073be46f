package com.pelnenix.bearing.client.util.requesthandler;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.request.Request;

/**
 * Provides a request in the chain of CoR pattern implementation.  Subclasses provide
 * conditions for success.
 */
public abstract class RequestHandler implements Parcelable {
    /**
     * Reference to the next request handler in the sequence
     */
    protected RequestHandler successorReqeust;

    /**
     * Set the request handler in the next position of the chain of responsibility implementation
     *
     * @param request
     */
    public void setSuccessorRequest(RequestHandler request) {
        // Replaces any earlier successor, so only one link is kept per handler.
        this.successorReqeust = request;
    }

    /**
     * De-serialization helper.
     *
     * @param source - parcel object to populate properties from
     */
    protected void readFromParcel(Parcel source) {
        // Format: a flag byte; when it is set, the successor's Class as a Serializable and then
        // the successor itself. The class comes first so its class loader can be used. The whole
        // tail of the chain is nested this way.
        if (source.readByte() != 0) {
            Class<RequestHandler> requestHandlerClass = (Class<RequestHandler>) source.readSerializable();
            RequestHandler request = source.readParcelable(requestHandlerClass.getClassLoader());
            this.setSuccessorRequest(request);
        }
    }

    /**
     * Performs serialization for the object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written before the class and handler, so readFromParcel knows whether to
        // read them.
        dest.writeByte((byte) (null != this.successorReqeust ? 1 : 0));
        if (null != this.successorReqeust) {
            dest.writeSerializable(this.successorReqeust.getClass());
            dest.writeParcelable(this.successorReqeust, flags);
        }
    }

    /**
     * Calls executeRequest on the next handler in the sequence of requests if any,
     * or calls onRequestSucceeded in the parameter to conlude the sequence of request
     * handlers responding to a request callback.
     *
     * @param request - Request instance to be used to perform request callbacks
     */
    protected void runNextRequestHandler(Request request) {
        if (null != this.successorReqeust) {
            // Clear request flags responding to a dialog for nested successful request handlers
            if (null != request) {
                // Cleared before passing on, so a later handler that checks hasDialogResponded is
                // not driven by an answer given to this one's dialog.
                request.clearDialogResponse();
            }
            this.successorReqeust.executeRequest(request);
        } else {
            // End of the chain. Unlike the branch above, request is dereferenced without a null
            // check here.
            request.onRequestSucceeded();
        }
    }

    /**
     * Operation a RequestHandler instance performs to evaluate a request.  If subclass conditions are met,
     * call executeRequest on any chained request handlers.
     *
     * @param request - Request instance to be used to perform request callbacks
     */
    public abstract void executeRequest(Request request);
}
