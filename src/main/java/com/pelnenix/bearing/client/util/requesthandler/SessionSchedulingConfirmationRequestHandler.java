package com.pelnenix.bearing.client.util.requesthandler;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.util.request.SessionSchedulingRequest;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.pelnenix.util.ScheduleDialogHelper;

/**
 * Verify the operation of a scheduling request and provide the opportunity
 * to stop the processing of the request.
 */
public class SessionSchedulingConfirmationRequestHandler extends RequestHandler {
    /**
     * Create object persistence capabilities of SessionSchedulingConfirmationRequestHandler
     */
    public static final Parcelable.Creator<SessionSchedulingConfirmationRequestHandler> CREATOR = new Parcelable.Creator<SessionSchedulingConfirmationRequestHandler>() {
        public SessionSchedulingConfirmationRequestHandler createFromParcel(Parcel in) {
            return new SessionSchedulingConfirmationRequestHandler(in);
        }

        public SessionSchedulingConfirmationRequestHandler[] newArray(int size) {
            return new SessionSchedulingConfirmationRequestHandler[size];
        }
    };     
    
    /**
     * De-serialization constructor for instance of this type
     * @param source
     */
    public SessionSchedulingConfirmationRequestHandler(Parcel source) {
        // No fields of its own; only the successor link is read.
        super.readFromParcel(source);
    }
    
    /**
     * Creates new instance of SessionSchedulingConfirmationRequestHandler
     */
    public SessionSchedulingConfirmationRequestHandler() {
        super();
    }
    
    /* (non-Javadoc)
     * @see com.pelnenix.bearing.client.util.requesthandler.RequestHandler#executeRequest(com.pelnenix.bearing.client.util.request.Request)
     */
    @Override
    public void executeRequest(Request request) {        
        // Second pass, after the dialog answer is recorded on the request. request must be
        // non-null.
        if (request.hasDialogResponded()) { // response has been made previously
            // Any answer other than BUTTON_POSITIVE, including 0, cancels instead of failing and
            // does not run later handlers.
            if (DialogInterface.BUTTON_POSITIVE == request.getDialogResponse()) { // user wishes to continue
                // continue the request operation by running subsequent requests
                this.runNextRequestHandler(request);
            } else { // intending not to continue
                // user has replied not to continue with scheduling the session
                // cancel the current request without operating possible subsequent requests
                request.onRequestCancelled();
            }
        } else {
            // Other request types with no recorded answer get no callback at all, and the chain
            // stops silently.
            if (request instanceof SessionSchedulingRequest) {
                String dialogType = null;                
                SessionSchedulingRequest schedulingRequest = (SessionSchedulingRequest) request;
    
                // pick the confirmation dialog for the requested operation
                if (schedulingRequest.isIntendingToRegister()) {
                    // The dialog type depends on whether the request registers or unregisters.
                    dialogType = "sessionSchedulingDialog-session-capacity-register";
                } else {
                    dialogType = "sessionSchedulingDialog-session-capacity-unregister";
                }
                
                DefaultAlertDialogFragment.Builder builder = new ScheduleDialogHelper().buildDialogFromDialogType(dialogType);
                
                // With no builder, nothing is shown and no callback fires, so the request stays
                // pending.
                if (null != builder) {
                    // set current request handler as positive in order to resolve pending request upon a click in the dialog
                    builder.setPositiveRequestHandler(this);
                    // This handler is attached to both buttons; when it runs again with the answer
                    // set, the first branch decides whether to continue or cancel.
                    builder.setNegativeRequestHandler(this);
                    builder.setMainRequest(request);
                    
                    // display the dialog box
                    if (ApplicationDelegate.getContext() instanceof ApplicationDelegate) {
                        // Shown only when the context is an ApplicationDelegate.
                        ApplicationDelegate delegate = (ApplicationDelegate) ApplicationDelegate.getContext();
                        delegate.showDialog(builder.build(), DefaultAlertDialogFragment.TAG);
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }   

}
