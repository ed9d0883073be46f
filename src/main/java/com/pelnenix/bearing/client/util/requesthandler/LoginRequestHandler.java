package com.pelnenix.bearing.client.util.requesthandler;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.util.request.Request;

/**
 * Redirects the current activity to the login page.
 */
public class LoginRequestHandler extends RequestHandler {
    /**
     * Object persistence support
     */
    public static final Parcelable.Creator<LoginRequestHandler> CREATOR = new Parcelable.Creator<LoginRequestHandler>() {
        public LoginRequestHandler createFromParcel(Parcel in) {
            return new LoginRequestHandler(in);
        }

        public LoginRequestHandler[] newArray(int size) {
            return new LoginRequestHandler[size];
        }
    };

    /**
     * Create object instance using parceled argument.
     *
     * @param source
     */
    public LoginRequestHandler(Parcel source) {
        // This handler has no fields of its own, so only the inherited successor link is read.
        super.readFromParcel(source);
    }

    /**
     * Creates new instance of LoginRequestHandler
     */
    public LoginRequestHandler() {
        super();
    }

    /**
     * Reroutes login process as a redirect to the login page.
     *
     * @see com.pelnenix.bearing.client.util.requesthandler.RequestHandler#executeRequest(com.pelnenix.bearing.client.util.request.Request)
     */
    @Override
    public void executeRequest(Request request) {
        ApplicationDelegate delegate = (ApplicationDelegate) ApplicationDelegate.getContext();
        Activity currentActivity = delegate.getCurrentActivity();

        // Ends the chain here. The successor is never run and no request callback is called, so
        // callers decide the request's outcome themselves.
        AuthenticationHelper.redirectActivityToLoginPage(currentActivity, false, false);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
