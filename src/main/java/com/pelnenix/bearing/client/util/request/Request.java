package com.pelnenix.bearing.client.util.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Provides the structure for encapsulation of information and operations
 * intended to be executed by a RequestHandler.  Implementations should
 * provide additional operations to perform based on specific application
 * requests.
 */
public abstract class Request implements Parcelable {
    /**
     * Tag identifying the request type.
     */
    public static final String TAG = Request.class.getCanonicalName();

    /**
     * Boolean flag to signify this request was handled by a dialog widget
     * at least once.
     */
    private boolean dialogResponded = false;

    /**
     * Response value from the most recent user actuation of a dialog
     * event
     */
    private int dialogResponse = 0;

    /**
     * Returns UI dialog response was handled at least once
     *
     * @return boolean
     */
    public boolean hasDialogResponded() {
        // True only once setDialogResponse has run since construction or the last
        // clearDialogResponse.
        return this.dialogResponded;
    }

    /**
     * Retrieve the {@link android.content.DialogInterface} response value for the request after a user actuates an
     * alert dialog (ie. DialogInterface.BUTTON_NEGATIVE)
     *
     * @return response code
     */
    public int getDialogResponse() {
        return this.dialogResponse;
    }

    /**
     * Reset properties of the request to known initial values.
     */
    public void clearDialogResponse() {
        // Both fields go back to their starting values, so the next handler to check
        // hasDialogResponded does not act on an answer given to an earlier handler's dialog.
        this.dialogResponded = false;
        this.dialogResponse = 0;
    }

    /**
     * Set the response value from the dialog for this request as well as indicating
     * the dialog has responded.
     *
     * @param response - {@link android.content.DialogInterface} enumeration value
     */
    public void setDialogResponse(int response) {
        // The flag is set even when the response is 0, so "responded" and "response value" are
        // tracked separately.
        this.dialogResponse = response;
        this.dialogResponded = true;
    }

    /**
     * De-serialization helper,
     * implementations should override as necessary
     * @param source
     */
    protected void readFromParcel(Parcel source) {
        // Read order must match writeToParcel: one flag byte, then the int. Subclasses call this
        // first, before their own fields.
        this.dialogResponded = (source.readByte() != 0);
        this.dialogResponse = source.readInt();
    }

    /**
     * Called when the chain of RequestHandler instances completed
     */
    public abstract void onRequestSucceeded();

    /**
     * Called when the chain of RequestHandler instances was terminated
     * before completion
     */
    public abstract void onRequestFailed();

    /**
     * Called when there is an explicit cancellation from a UI dialog response
     * for the request
     */
    public abstract void onRequestCancelled();

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel(Parcel dest, int flags) {
        // One byte, 1 or 0; readFromParcel treats any nonzero byte as true.
        dest.writeByte((byte) (this.dialogResponded ? 1 : 0));    // if (hasDialogResponded) ==> true
        dest.writeInt(this.dialogResponse);
    }
}
