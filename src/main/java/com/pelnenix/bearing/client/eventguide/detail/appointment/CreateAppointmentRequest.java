/*
 * Describes a parcelable request that, on success, sends the in-app local broadcast
 * "com.pelnenix.appointment.create" with the navigation URL under "source". Cancel and failure do
 * nothing. The URL travels through a Parcel after the base Request fields.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.request.Request;

public class CreateAppointmentRequest extends Request {

    private String navigationUrl;

    public CreateAppointmentRequest(@NonNull String navUrl) {
        super();
        navigationUrl = navUrl;
    }

    @Override
    public void onRequestSucceeded() {
        Intent intent = new Intent("com.pelnenix.appointment.create");
        intent.putExtra("source", navigationUrl);
        // Only receivers registered with LocalBroadcastManager for this action get it, and they
        // read the URL from the "source" extra.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    @Override
    public void onRequestCancelled() { }

    @Override
    public void onRequestFailed() { }

    public static final Parcelable.Creator<CreateAppointmentRequest> CREATOR
            = new Parcelable.Creator<CreateAppointmentRequest>() {
        @Override
        public CreateAppointmentRequest createFromParcel(Parcel in) {
            return new CreateAppointmentRequest(in);
        }

        @Override
        public CreateAppointmentRequest[] newArray(int size) {
            return new CreateAppointmentRequest[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: base Request fields first, then navigationUrl.
     * Changing one side without the other shifts every value read.
     */
    public CreateAppointmentRequest(Parcel in) {
        super();
        super.readFromParcel(in);
        navigationUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(navigationUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
