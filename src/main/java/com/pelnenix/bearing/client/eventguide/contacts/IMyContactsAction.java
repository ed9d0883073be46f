/*
 * Navigation actions the contacts screen hands off: opening one contact's detail by its id, or
 * opening the list of pending contacts.
 */
package com.pelnenix.bearing.client.eventguide.contacts;

import android.content.Context;

public interface IMyContactsAction {
    void openContactDetail(Context context, String contactId);
    void openPendingContactsList(Context context);
}
