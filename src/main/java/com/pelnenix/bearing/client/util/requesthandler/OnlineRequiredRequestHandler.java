package com.pelnenix.bearing.client.util.requesthandler;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.ScheduleDialogHelper;

/**
 * Represents a potential branch in resolving a request as a failed
 * transaction during offline state.
 * 
 * User networked features typically perform dialog calls.  This situation
 * allows this object to manage displaying the dialog at the proper time.
 */
public class OnlineRequiredRequestHandler extends RequestHandler {
    /**
     * Create object persistence capabilities of OnlineRequiredRequestHandler
     */
    public static final Parcelable.Creator<OnlineRequiredRequestHandler> CREATOR = new Parcelable.Creator<OnlineRequiredRequestHandler>() {
        public OnlineRequiredRequestHandler createFromParcel(Parcel in) {
            return new OnlineRequiredRequestHandler(in);
        }

        public OnlineRequiredRequestHandler[] newArray(int size) {
            return new OnlineRequiredRequestHandler[size];
        }
    };    
    
    /**
     * Specification of the type of dialog to present for offline notifications
     */
    private String dialogType;
    
    /**
     * Deserialization constructor.
     * 
     * @param source
     */
    public OnlineRequiredRequestHandler(Parcel source) {
        // Runs the override: successor link first, then dialogType.
        this.readFromParcel(source);
    }
    
    /**
     * Default constructor for instances of this type
     */
    public OnlineRequiredRequestHandler() {
        super();
    }
    
    /**
     * @see com.pelnenix.bearing.client.util.requesthandler.RequestHandler#readFromParcel(android.os.Parcel)
     */
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        
        this.dialogType = source.readString();
    }
    
    
    /**
     * Assign the dialog type to use to notify user of offline state
     * @param type
     */
    public void setOfflineDialogType(String type) {
        this.dialogType = type;
    }

    /**
     * Evaluate online state and either continue the request or
     * call a dialog to signify the request will not succeed.
     *
     * @param request - Request instance to use for callbacks
     */
    public void executeRequest(Request request) {
        // Online requests continue down the chain. Offline requests always fail even when no
        // dialog can be shown, and on that path request must not be null because it is not
        // checked.
        if (NetworkAvailabilityCheck.isOnline()) {
            // continue running the request
            this.runNextRequestHandler(request);
        } else {
            // display the offline dialog and prevent request operations from continuing
            DefaultAlertDialogFragment.Builder builder = new ScheduleDialogHelper().buildDialogFromDialogType(this.dialogType);
            
            // verify dialog handler exists for the string assigned and call the dialog to present
            if (null != builder && ApplicationDelegate.getContext() instanceof ApplicationDelegate) {
                // Both a builder and an ApplicationDelegate context are needed to show the dialog.
                ApplicationDelegate delegate = (ApplicationDelegate) ApplicationDelegate.getContext();
                delegate.showDialog(builder.build(), DefaultAlertDialogFragment.TAG);
            }
            
            // explicitly fail the request so UI can adjust for operation
            request.onRequestFailed();
        }
    }    
    
    /**
     * Order must mirror readFromParcel: successor link, then dialogType.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        
        dest.writeString(this.dialogType);
    }
    
    /**
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }

}
