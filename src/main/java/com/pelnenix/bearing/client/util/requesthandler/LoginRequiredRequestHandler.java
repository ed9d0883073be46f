package com.pelnenix.bearing.client.util.requesthandler;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.pelnenix.util.ScheduleDialogHelper;

/**
 * Manages behavior of requests flagged as needing authenticaed/logged in state to proceed. If the user is not
 * authenticated, direct request completion and display feedback messaging in a UI dialog to signify the failed
 * request operation
 */
public class LoginRequiredRequestHandler extends RequestHandler {
    /**
     * Create object persistence capabilities of LoginRequiredRequestHandler
     */
    public static final Parcelable.Creator<LoginRequiredRequestHandler> CREATOR = new Parcelable.Creator<LoginRequiredRequestHandler>() {
        public LoginRequiredRequestHandler createFromParcel(Parcel in) {
            return new LoginRequiredRequestHandler(in);
        }

        public LoginRequiredRequestHandler[] newArray(int size) {
            return new LoginRequiredRequestHandler[size];
        }
    };
    /**
     * Reference to type of dialog to display if login required has failed
     */
    private String dialogType;

    /**
     * Deserialization constructor.
     *
     * @param source
     */
    public LoginRequiredRequestHandler(Parcel source) {
        // Runs the override, which reads the successor link and then dialogType, in the order
        // writeToParcel writes them.
        this.readFromParcel(source);
    }

    /**
     * Constructor for LoginRequiredRequestHandler instance.
     */
    public LoginRequiredRequestHandler() {
        super();
    }

    /**
     * @see com.pelnenix.bearing.client.util.requesthandler.RequestHandler#readFromParcel(android.os.Parcel)
     */
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);

        // dialogType can be null if it was never set; writeString and readString carry null
        // through.
        this.dialogType = source.readString();
    }

    /**
     * Assign the dialog type to display if the user is not considered logged in.
     *
     * @param type
     */
    public void setLoginRequiredDialogType(String type) {
        this.dialogType = type;
    }

    /**
     * Evaluates authentication and calls the success handler if authenticated. Otherwise,
     * presents a dialog to signify the request operation failed because the user was not logged in.
     *
     * @see com.pelnenix.bearing.client.util.requesthandler.RequestHandler#executeRequest(com.pelnenix.bearing.client.util.request.Request)
     */
    @Override
    public void executeRequest(Request request) {
        // Logged-in users pass straight on; runNextRequestHandler clears any earlier dialog answer
        // first.
        if (AuthenticationHelper.isAuthenticated()) {
            this.runNextRequestHandler(request);
        } else {
            // present the login required dialog to the user
            DefaultAlertDialogFragment.Builder builder = new ScheduleDialogHelper().buildDialogFromDialogType(this.dialogType);

            // With no builder, no dialog is shown, but the request still fails below. The positive
            // handler is a fresh LoginRequestHandler with no successor, so tapping it only
            // redirects to login and does not resume this request.
            if (null != builder) {
                // create a handler to run login process upon clicking the 'login' button of the dialog
                builder.setPositiveRequestHandler(new LoginRequestHandler());

                // display the dialog box
                if (ApplicationDelegate.getContext() instanceof ApplicationDelegate) {
                    // The dialog is shown only when the application context is an
                    // ApplicationDelegate.
                    ApplicationDelegate delegate = (ApplicationDelegate) ApplicationDelegate.getContext();
                    delegate.showDialog(builder.build(), DefaultAlertDialogFragment.TAG);
                }
            }

            // The request fails whether or not a dialog appeared; a null request is tolerated
            // here.
            if (null != request) {
                request.onRequestFailed();
            }
        }
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.bearing.client.util.requesthandler.RequestHandler#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written after the successor so it lines up with readFromParcel.
        dest.writeString(this.dialogType);
    }
}
