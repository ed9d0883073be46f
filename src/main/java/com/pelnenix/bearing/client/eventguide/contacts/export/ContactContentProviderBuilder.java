/*
 * Turns a Contact into an ordered batch of ContentProviderOperation inserts that add it to the
 * Android address book under a chosen account. The batch starts with one RawContacts insert; every
 * later operation is a ContactsContract.Data insert whose RAW_CONTACT_ID is a back reference to
 * that first operation's result, so the list has to be applied as one batch with its order kept.
 * Each private build method produces one data row, and generateContentProviderContactOperation
 * decides which rows to include, skipping optional ones whose source value is empty.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.CCLogger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ContactContentProviderBuilder {

    /**
     * Create the list of required {@code ContentProviderOperation}s to save a contact in Android's
     * address book.
     *
     * @param account     The account for which a new contact will be added.
     * @param contact     The contact instance encapsulating all required information to add the details
     *                    to the address book.
     * @param groupId     The id of the group the new contact becomes a member of.
     *
     * @return  Returns a {@code ContentProviderOperation} {@code ArrayList} used to add a new contact to
     *          Android's address book.
     */
    @NonNull
    ArrayList<ContentProviderOperation> generateContentProviderContactOperation(
            @NonNull Account account,
            @NonNull Contact contact,
            long groupId) {

        // The list is filled in a fixed order, and the raw contact insert must come first because
        // every data row refers back to its index.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Read while the list is still empty, so id is always 0, the index the raw contact insert
        // is about to take; each builder passes it to withValueBackReference so the provider
        // substitutes the new raw contact's id when the batch runs.
        int id = ops.size();

        // Accounts of type "phone" take the null-account branch; for every other account, its name
        // and type go into the raw contact row.
        if(isPhone(account)){
            ops.add(buildAccount((null))); // Phone is an account without any name and type value.
        } else {
            ops.add(buildAccount(account));
        }

        // Optional builders return null when their source fields are empty, and each null is
        // dropped here instead of being added to the batch.
        ContentProviderOperation fullNameOperation = buildFullName(id, contact.getFirstName(),
                contact.getLastName());

        if(fullNameOperation != null) {
            ops.add(fullNameOperation);
        }

        // A group membership row is added only while an event is selected; otherwise groupId is
        // ignored.
        ContentProviderOperation groupOperation = buildGroup(id, groupId);
        if (groupOperation != null) {
            ops.add(groupOperation);
        }

        // Added even when the display name is empty, in which case the nickname row carries only
        // its MIMETYPE.
        ops.add(buildNickname(id, contact.getDisplayName()));

        ContentProviderOperation jobOperation = buildOrganization(id,
                contact.getOrganizationName(), contact.getJobTitle());

        if (jobOperation != null) {
            ops.add(jobOperation);
        }

        // Mobile and work numbers get fixed types; the third number is typed TYPE_CUSTOM and
        // labelled with the contact's phone-other type text, and that label is omitted when the
        // text is empty.
        ContentProviderOperation mobilePhoneNumberOperation = buildPhoneNumberOperation(id,
                contact.getPhoneMobile(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        if(mobilePhoneNumberOperation != null) {
            ops.add(mobilePhoneNumberOperation);
        }

        ContentProviderOperation workPhoneNumberOperation = buildPhoneNumberOperation(id,
                contact.getPhoneWork(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        if(workPhoneNumberOperation != null) {
            ops.add(workPhoneNumberOperation);
        }

        ContentProviderOperation otherPhoneNumberOperation = buildPhoneNumberOperation(id,
                contact.getPhoneOther(), ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM, contact.getPhoneOtherType());
        if(otherPhoneNumberOperation != null) {
            ops.add(otherPhoneNumberOperation);
        }

        // Always added, so a contact without a display email still gets a work email row holding
        // whatever getDisplayEmail returns.
        ops.add(buildDisplayEmail(id, contact.getDisplayEmail()));

        // Street joins the two address lines with one space: "12 Main St" and "Apt 4" give "12
        // Main St Apt 4", the first line alone gives "12 Main St " with a trailing space, and
        // neither gives an empty string.
        StringBuilder builder = new StringBuilder();

        if (contact.getAddress() != null) {
            builder.append(contact.getAddress());
            builder.append(" ");
        }

        if (contact.getAddress2() != null) {
            builder.append(contact.getAddress2());
        }

        // The postal row is always added, even when the street is empty and city, state, zip and
        // country are null.
        ops.add(buildAddress(id, builder.toString(), contact.getCity(), contact.getState(),
                contact.getZipcode(), contact.getCountry()));

        // The bio and each website are included only when non-empty; the two websites become two
        // separate TYPE_WORK website rows.
        if(!TextUtils.isEmpty(contact.getBio())){
            ops.add(buildNote(id,contact.getBio()));
        }

        if(!TextUtils.isEmpty(contact.getWebsite())){
            ops.add(buildWebsite(id,contact.getWebsite()));
        }

        if(!TextUtils.isEmpty(contact.getWebsite2())){
            ops.add(buildWebsite(id,contact.getWebsite2()));
        }

        // Social profiles are stored as website rows too, told apart by a custom label read from
        // the app's string resources through the application context.
        if(!TextUtils.isEmpty(contact.getTwitterUrl())){
            ops.add(buildSocialLink(id, contact.getTwitterUrl(), ApplicationDelegate.getContext().getResources().getString(R.string.universal_twitter)));
        }

        if(!TextUtils.isEmpty(contact.getFacebookUrl())){
            ops.add(buildSocialLink(id, contact.getFacebookUrl(), ApplicationDelegate.getContext().getResources().getString(R.string.cc_facebook)));
        }

        if(!TextUtils.isEmpty(contact.getLinkedinUrl())){
            ops.add(buildSocialLink(id, contact.getLinkedinUrl(), ApplicationDelegate.getContext().getResources().getString(R.string.cc_linkedin)));
        }

        // The avatar bitmap is fetched before the method returns, and a photo row is added only
        // when a bitmap came back and could be compressed into JPEG bytes.
        Bitmap thumbnail = ImageLoader.loadImageSync(contact.getAvatarUrl());
        if(thumbnail != null) {
            ContentProviderOperation thumbnailOperation = buildThumbnailOperation(id, thumbnail);
            if (thumbnailOperation != null) {
                ops.add(thumbnailOperation);
            }
        }

        return ops;
    }

    /**
     * Returns null when Event.getSelectedEvent() is null, so membership depends on the global
     * selected event and not on groupId alone; otherwise the row stores groupId in the
     * GroupMembership DATA1 column.
     */
    @Nullable
    private ContentProviderOperation buildGroup(int insertId, long groupId){

        if(Event.getSelectedEvent() == null){
            return null;
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA1, groupId);

        return builder.build();
    }

    /**
     * Each call yields a separate website row of type TYPE_WORK, so calling it for both websites
     * gives two rows.
     */
    private ContentProviderOperation buildWebsite(int insertId, String website) {

         return ContentProviderOperation
                 .newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Website.URL, website)
                 .withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK)
                 .build();
    }

    /**
     * Uses the same Website MIME type as buildWebsite but with TYPE_CUSTOM, which is why a LABEL
     * naming the network is written alongside the URL.
     */
    private ContentProviderOperation buildSocialLink(int insertId, String link, String socialNetwork) {

        return ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Website.URL, link)
                .withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM)
                .withValue(ContactsContract.CommonDataKinds.Website.LABEL, socialNetwork)
                .build();

    }

    /**
     * Stores the text unchanged as a Note row; the caller skips this for an empty bio.
     */
    private ContentProviderOperation buildNote(int insertId, String note) {

        return ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
                .build();

    }

     /**
      * Compares with the constant first, so an account with a null type counts as not a phone
      * account instead of throwing.
      */
     private boolean isPhone(@NonNull Account account) {
         return "phone".equals(account.type);
    }

    /**
     * Builds one StructuredPostal row from all five parts and writes each value as given, so a
     * null part becomes a null column.
     */
    private ContentProviderOperation buildAddress(int insertId, String street, String city, String state, String zip, String country){

        return ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country)
                .build();

    }

    /**
     * Performs no emptiness check: the address goes into a work email row even when it is empty or
     * null.
     */
    private ContentProviderOperation buildDisplayEmail(int insertId, String displayEmail) {
         return ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, displayEmail)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build();
    }

    /**
     * A null account produces a raw contact with explicit null ACCOUNT_NAME and ACCOUNT_TYPE;
     * whichever branch runs, the caller places the result at index 0, where the data rows point
     * back.
     */
    private ContentProviderOperation buildAccount(@Nullable Account account) {
        if (account == null) {
            return ContentProviderOperation
                    .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .build();
        }

        return ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                .build();
    }

    /**
     * Returns null only when both fields are empty; otherwise it sets just the non-empty ones, so
     * an empty organization name with job title "Engineer" yields a row with TITLE and no COMPANY.
     */
    @Nullable
    private ContentProviderOperation buildOrganization(int insertId, @Nullable String organizationName, @Nullable String jobTitle) {
        if (TextUtils.isEmpty(organizationName) && TextUtils.isEmpty(jobTitle)) {
            return null;
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

        if (!TextUtils.isEmpty(organizationName)) {
            builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organizationName);
        }

        if (!TextUtils.isEmpty(jobTitle)) {
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle);
        }

        return builder.build();
    }

    /**
     * Never returns null; an empty nickname still yields a row, with the NAME column left unset.
     */
    private ContentProviderOperation buildNickname(int insertId, @Nullable String nickname) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);

        if (!TextUtils.isEmpty(nickname)) {
            builder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname);
        }

        return builder.build();
    }

    /**
     * Null when both names are empty, else a StructuredName row with GIVEN_NAME and FAMILY_NAME
     * set only for the non-empty ones; for example "Ann" and "" give GIVEN_NAME only.
     */
    @Nullable
    private ContentProviderOperation buildFullName(int insertId, @Nullable String firstName, @Nullable String lastName) {

        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return null;
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

        if (!TextUtils.isEmpty(firstName)) {
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
        }

        return builder.build();
    }

    /**
     * Returns null for an empty or null number; otherwise phoneNumberCategory is stored as the
     * Phone TYPE and no label is written.
     */
    @Nullable
    private ContentProviderOperation buildPhoneNumberOperation(int insertId, @Nullable String phoneNumber, int phoneNumberCategory) {

        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId);


        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneNumberCategory);


        return builder.build();
    }

    /**
     * Overload for custom-typed numbers: it returns null on the same empty-number rule as the
     * three-argument version and adds a LABEL, written only when non-empty.
     */
    private ContentProviderOperation buildPhoneNumberOperation(int insertId, String phoneNumber, int phoneNumberCategory, String label) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, insertId);


        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneNumberCategory);

        if(!TextUtils.isEmpty(label)) {
            builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, label);
        }

        return builder.build();
    }
    /**
     * Populates the ContentProviderOperation for a contact's profile thumbnail, which
     * eventually will be added to Android's address book.
     *
     * @param insertId The ContentProviderOperation index for the thumbnail to be populated.
     * @param thumbnail The thumbnail to populate in a ContentProviderOperation.
     *
     * @return Returns the {@code ContentProviderOperation} that encapsulates all
     * thumbnail data needed to save a contact, or null if there is no thumbnail or it
     * could not be compressed.
     */
    private ContentProviderOperation buildThumbnailOperation(int insertId,
                                                             @Nullable Bitmap thumbnail) {

        // Guards on its own so that a null bitmap yields null whatever the caller checked
        // beforehand.
        if(thumbnail == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream;


        try {
            // Compresses to JPEG at quality 100 into memory; any exception is logged and becomes a
            // null result, which the caller leaves out of the batch.
            byteArrayOutputStream = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        } catch (Exception e) {
            CCLogger.error("Error loading bitmap");
            return null;
        }

        // The compressed bytes go into the Photo PHOTO column of a data row tied back to the raw
        // contact through insertId.
        return ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID,
                        insertId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
                        byteArrayOutputStream.toByteArray()).build();

    }

}
