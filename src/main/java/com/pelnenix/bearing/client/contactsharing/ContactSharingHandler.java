package com.pelnenix.bearing.client.contactsharing;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;

/**
 * Refreshes, accepts and ignores shared contacts through the contact sharing service.
 */
public class ContactSharingHandler {

    private final ContactShareSyncHelper syncHelper = ContactShareSyncHelper.getInstance();

    public ContactSharingHandler() {
    }

    public void refreshContacts(@Nullable HttpClientResultCallback callback) {
        syncHelper.getAllContacts(callback);
    }

    public String getNxUrlForContact(String contactOid) {
        CompassUriBuilder uriBuilder = new CompassUriBuilder();
        uriBuilder.encodedPath("nx://detail");
        uriBuilder.appendQueryParameter("tableName", Contact.TABLE_NAME);
        uriBuilder.appendQueryParameter("oid", contactOid);
        return uriBuilder.toString();
    }

    public boolean acceptContact(String contactOid) {
        Contact contact = Contact.findFirstByOid(Contact.class, contactOid);
        if (contact == null) {
            return false;
        }
        // The local row is marked accepted and saved before the request is sent, so it reads as
        // accepted before the request completes.
        contact.setStatus(Contact.Status.accepted);
        contact.save();
        syncHelper.acceptShareRequest(contact, ContactShareSyncHelper.AcceptAsyncDispatchCallback.class);
        return true;
    }

    public boolean ignoreContact(String contactOid) {
        Contact contact = Contact.findFirstByOid(Contact.class, contactOid);
        if (contact == null) {
            return false;
        }
        // Unlike accept, no local status is changed here; only the ignore request is dispatched.
        syncHelper.ignoreShareRequest(contact, ContactShareSyncHelper.IgnoreAsyncDispatchCallback.class);
        return true;
    }
}
