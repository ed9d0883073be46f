package com.pelnenix.bearing.client.util.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.SessionRegistrationState;
import com.pelnenix.bearing.client.model.Session;

/**
 * Encapsulates information related to a schedule request and provides call backs for common operations after
 * a session scheduling request concludes.
 */
public class SessionSchedulingRequest extends Request {
    /**
     * Create persitence capabilities for the request object
     */
    public static final Parcelable.Creator<SessionSchedulingRequest> CREATOR = new Parcelable.Creator<SessionSchedulingRequest>() {
        // Parcel calls this to rebuild the request, including the base dialog fields.
        public SessionSchedulingRequest createFromParcel(Parcel in) {
            return new SessionSchedulingRequest(in);
        }

        public SessionSchedulingRequest[] newArray(int size) {
            return new SessionSchedulingRequest[size];
        }
    };

    private Session session;
    private String metricContext;
    /**
     * Both onRequestFailed and onRequestCancelled broadcast the negation of this flag for the
     * session's oid, putting the add/remove state back. Both dereference session, so it must be
     * non-null by then.
     */
    private boolean intendToRegister;
    private String eventOid;

    /**
     * De-serialization ctor.
     *
     * @param source - parcel object to populate properties from
     */
    public SessionSchedulingRequest(Parcel source) {
        // Goes through the overridden readFromParcel, so base fields are read before the four
        // fields below.
        this.readFromParcel(source);
    }

    /**
     * intended constructor for use with request.
     *
     * @param session
     * @param metricContext
     * @param intendToRegister
     * @param eventOid
     */
    public SessionSchedulingRequest(Session session, String metricContext, boolean intendToRegister, String eventOid) {
        this.session = session;
        this.metricContext = metricContext;
        this.intendToRegister = intendToRegister;
        this.eventOid = eventOid;

    }

    /**
     * @see com.pelnenix.bearing.client.util.request.Request#readFromParcel(android.os.Parcel)
     */
    @Override
    protected void readFromParcel(Parcel source) {
        // Order must mirror writeToParcel: base flag and response, then session, metricContext,
        // the intendToRegister byte, and eventOid.
        super.readFromParcel(source);

        // Session's class loader is passed so the parcelled Session can be instantiated.
        this.session = source.readParcelable(Session.class.getClassLoader());
        this.metricContext = source.readString();
        this.intendToRegister = source.readByte() != 0;
        this.eventOid = source.readString();
    }

    /**
     * Accessor of {@link Session} object used during request
     *
     * @return
     */
    public Session getSession() {
        return this.session;
    }

    /**
     * Access metric context of request
     *
     * @return
     */
    public String getMetricContext() {
        return this.metricContext;
    }

    /**
     * Used to determine whether the registration request is intending
     * on scheduling a session or not.
     *
     * @return
     */
    public boolean isIntendingToRegister() {
        return this.intendToRegister;
    }

    /**
     * Returns the mapped operation for API transactions as
     * register or unregister for the object properties in the request.
     *
     * @return
     */
    public String getReservationOperation() {
        // For example, intendToRegister true gives "register" and false gives "unregister".
        return this.isIntendingToRegister() ? "register" : "unregister";
    }

    /**
     * Access the event oid for the requested operation
     *
     * @return
     */
    public String getEventOid() {
        return this.eventOid;
    }

    /*
     * (non-Javadoc)
     * @see com.pelnenix.bearing.client.util.request.Request#onRequestSucceeded()
     */
    @Override
    public void onRequestSucceeded() {
    }

    /*
     * (non-Javadoc)
     * @see com.pelnenix.bearing.client.util.request.Request#onRequestFailed()
     */
    @Override
    public void onRequestFailed() {
        // broadcast a cancel action for the update icon
        SessionRegistrationState.sendAddRemoveBroadcast(!this.intendToRegister, this.session.getOid());
    }

    /*
     * (non-Javadoc)
     * @see com.pelnenix.bearing.client.util.request.Request#onRequestCancelled()
     */
    @Override
    public void onRequestCancelled() {
        // broadcast a cancel action for the update icon
        SessionRegistrationState.sendAddRemoveBroadcast(!this.intendToRegister, this.session.getOid());
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.bearing.client.util.request.Request#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because readFromParcel calls super before reading the subclass
        // fields.
        super.writeToParcel(dest, flags);

        dest.writeParcelable(this.session, flags);
        dest.writeString(this.metricContext);
        dest.writeByte((byte) (this.intendToRegister ? 1 : 0));
        dest.writeString(this.eventOid);
    }
}
