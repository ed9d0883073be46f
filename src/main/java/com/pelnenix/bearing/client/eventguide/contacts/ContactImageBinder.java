/*
 * Tells the image binder what to load for a list cell: a String value is used directly as the
 * image URL, and a Contact supplies its avatar URL.
 */
package com.pelnenix.bearing.client.eventguide.contacts;

import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;

public class ContactImageBinder extends ImageBinder {

    public ContactImageBinder(int placeholderResource) {
        super(placeholderResource);
    }
    @Override
    public ILoadable getLoadable(Object value) {
        // Stays null, meaning there is no image to load, for a Contact without an avatar URL and
        // for a value of any other type.
        ILoadable loadable = null;
        if (value instanceof String) {
            String url = (String)value;
            loadable = new ListLoadable(url);
        } else if (value instanceof Contact) {
            Contact contact = (Contact) value;
            if(contact.getAvatarUrl() != null) {
                loadable = new ListLoadable(contact.getAvatarUrl());
            }
        }

        return loadable;
    }

    @Override
    public boolean hasLoadableKeys() {
        return true;
    }

}
