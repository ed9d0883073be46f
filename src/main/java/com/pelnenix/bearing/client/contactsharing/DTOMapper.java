/*
 * Builds Contact objects from two sources: by copying profile fields from an Attendee, or by
 * parsing the nested "contact" object of a server JSON response. Neither method saves the Contact
 * it returns.
 */
package com.pelnenix.bearing.client.contactsharing;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DTOMapper {
    private static final String TAG = DTOMapper.class.getSimpleName();

    /**
     * The Contact's oid is taken from the attendee's contact id, the same id that sendShareRequest
     * puts in the share URL. A Contact built here can therefore be found again by that oid, for
     * example when a failed share is rolled back.
     */
    public static Contact getContact(@NonNull Attendee attendee) {
        Contact contact = new Contact();
        contact.setOid(attendee.getContactId());
        contact.setFirstName(attendee.getFirstName());
        contact.setLastName(attendee.getLastName());
        contact.setJobTitle(attendee.getJobTitle());
        contact.setOrganizationName(attendee.getOrganizationName());
        contact.setDisplayEmail(attendee.getDisplayEmail());
        contact.setPhoneMobile(attendee.getPhoneMobile());
        contact.setPhoneWork(attendee.getPhoneWork());
        contact.setPhoneOther(attendee.getPhoneOther());
        contact.setPhoneOtherType(attendee.getPhoneOtherType());
        contact.setBio(attendee.getBio());
        contact.setWebsite(attendee.getWebsite());
        contact.setWebsite2(attendee.getWebsite2());
        contact.setCompassUrl(attendee.getCompassUrl());
        contact.setAvatarUrl(attendee.getAvatarUrl());
        contact.setIsPublic(attendee.getIsPublic());
        contact.setAddress(attendee.getAddress());
        contact.setAddress2(attendee.getAddress2());
        contact.setCity(attendee.getCity());
        contact.setZipcode(attendee.getZipcode());
        contact.setCountry(attendee.getCountry());
        contact.setSuffix(attendee.getSuffix());
        return contact;
    }

    /**
     * Generate a Contact out of the nested "contact" object of the given JSON.
     * Returns null if that object can't be read.
     */
    public static Contact getContact(JSONObject jsonObject) {
        Contact contact = null;

        try {
            // If "contact" is missing or not an object, or if fromJSON throws JSONException, the
            // catch runs after this line. In that case the method returns this empty Contact
            // rather than null.
            contact = new Contact();

            JSONObject contactJson = jsonObject.getJSONObject("contact");
            contact = Contact.fromJSON(contactJson);
        } catch (JSONException e) {
            // The log message includes the whole input JSON along with the exception's message.
            CCLogger.error(TAG, "getContact",
                    String.format("Error getting contact from json!. jsonObject = %s. Error message = %s",
                            jsonObject,
                            e.getLocalizedMessage()),
                    e);
        }

        return contact;
    }
}
