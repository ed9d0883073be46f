package com.pelnenix.bearing.client.util.requesthandler;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.pelnenix.util.ScheduleDialogHelper;

/**
 * Handles a request optional on the 'logged-in'ness of the user. If the user is not
 * logged in, offer a dialog prompt to allow for authentication for the operation.
 * 
 * At the end of the request operation, forward additional authentication load as a redirect
 * to login page if the user initiates authentication.
 */
public class OptionalLoginRequestHandler extends RequestHandler {
    /**
     * Create object persistence capabilities of OptionalLoginRequestHandler
     */
    public static final Parcelable.Creator<OptionalLoginRequestHandler> CREATOR = new Parcelable.Creator<OptionalLoginRequestHandler>() {
        public OptionalLoginRequestHandler createFromParcel(Parcel in) {
            return new OptionalLoginRequestHandler(in);
        }

        public OptionalLoginRequestHandler[] newArray(int size) {
            return new OptionalLoginRequestHandler[size];
        }
    };    
    
    /**
     * Key of the app setting that records whether the optional login dialog
     * has already been displayed.
     */
    private String appSettingKey;
    
    /**
     * De-serialization constructor
     * @param source
     */
    public OptionalLoginRequestHandler(Parcel source) {
        // The key is read right here rather than in a readFromParcel override. It must stay after
        // the successor link, matching writeToParcel.
        super.readFromParcel(source);

        this.appSettingKey = source.readString();
    }
    
    /**
     * Constructor for OptionalLoginRequestHandler instances.
     */
    public OptionalLoginRequestHandler() {
        super();
    }
    
    /**
     * Use to set key value of app setting state when checking for the state of 
     * whether an onboarding dialog has already been displayed.
     * 
     * @param key
     */
    public void setAppSettingCheckKey(String key) {
    	this.appSettingKey = key;
    }
    
    /**
     * 
     * @see com.pelnenix.bearing.client.util.requesthandler.RequestHandler#executeRequest(com.pelnenix.bearing.client.util.request.Request)
     */
    @Override
    public void executeRequest(Request request) {
        // Authenticated users never see the optional prompt.
        if (AuthenticationHelper.isAuthenticated()) {
            this.runNextRequestHandler(request);
        } else {
        	// check whether the dialog has already been displayed
            boolean settingsValue = AppSetting.settingEnabledForKey(this.appSettingKey);
            // The prompt is skipped when the setting is already recorded or the user has answered.
            // request must be non-null on this path.
            if (settingsValue || request.hasDialogResponded()) { 
            	// handle user response to the dialog
                if (request.hasDialogResponded() && DialogInterface.BUTTON_POSITIVE == request.getDialogResponse()) {
                	// user indicates interest in logging in
                	// transition to a displayed login webpage
                	LoginRequestHandler loginRequest = new LoginRequestHandler();
                	// A LoginRequestHandler without a successor only redirects, and the request is
                	// then failed on purpose.
                	loginRequest.executeRequest(request);
                	
                	// fail the request since the UI will not yet realize changes from the webview
                	request.onRequestFailed();
                } else {
                	// user indicates to continue request without logging in
                	this.runNextRequestHandler(request);
                }
            } else { // user has not yet responded prior
            	// specify the display of the dialog is complete. This is to keep a user
            	// from seeing the dialog repeatedly.
            	Boolean flagValue = Boolean.TRUE;
            	
                // The flag is saved before the dialog is built, so even if no dialog appears,
                // later calls will not prompt again.
                AppSetting.saveSettingValueForName(flagValue.toString(), this.appSettingKey);
                
                // present the optional login dialog to the user
                DefaultAlertDialogFragment.Builder builder = new ScheduleDialogHelper().buildDialogFromDialogType("sessionSchedulingDialog-general-login-optional");
                
                // This handler is attached to both buttons with the pending request. When it runs
                // again with the answer set, the branch above sends BUTTON_POSITIVE to login and
                // any other answer on down the chain.
                if (null != builder) {
                    // set current request handler as positive in order to resolve pending request upon a click in the dialog
                    builder.setPositiveRequestHandler(this); // prompts the login webview
                    builder.setNegativeRequestHandler(this); // forces the pending request to continue
                    builder.setMainRequest(request);
                    
                    // display the dialog box
                    if (ApplicationDelegate.getContext() instanceof ApplicationDelegate) {
                        ApplicationDelegate delegate = (ApplicationDelegate) ApplicationDelegate.getContext();
                        // Shown only when the context is an ApplicationDelegate; the request is
                        // failed below either way.
                        delegate.showDialog(builder.build(), DefaultAlertDialogFragment.TAG);
                    }
                }
                
                // ensure to fail the request until an input selection is made
                request.onRequestFailed();
            }
        }
    }
    
    
    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }
 

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
 
        // Written after the successor link, matching the constructor's read order.
        dest.writeString(this.appSettingKey);
    }    
}
