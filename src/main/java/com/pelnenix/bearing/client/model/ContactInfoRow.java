/*
 * Turns a contact record's non-empty fields into display rows, each holding a type, an optional
 * label and a value, and carries those rows across a Parcel. buildContactInfoData calls addRow
 * once per field in a fixed order: address, three phones, two emails, two websites. It gets each
 * label through label(). Rows can only be read back from a Parcel if the constructor reads the
 * same field order that writeToParcel writes.
 */
package com.pelnenix.bearing.client.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.formatter.InformationFormatter;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the contact info section of a detail page: a labelled address, phone number, email address or website.
 */
public class ContactInfoRow implements Parcelable {

    /**
     * Each type is parceled by its constant name, so renaming a constant changes the string that
     * is written, and Type.valueOf in the Parcel constructor throws IllegalArgumentException for a
     * name it does not know.
     */
    public enum Type { ADDRESS, PHONE, EMAIL, WEBSITE }

    private final Type type;
    private final String label;
    private final String value;

    public static final Creator<ContactInfoRow> CREATOR = new Creator<ContactInfoRow>() {
        @Override
        public ContactInfoRow createFromParcel(Parcel in) {
            return new ContactInfoRow(in);
        }

        @Override
        public ContactInfoRow[] newArray(int size) {
            return new ContactInfoRow[size];
        }
    };

    public ContactInfoRow(@NonNull Type type, @Nullable String label, @NonNull String value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: type name, label, value.
     * Reading them in another order would swap the label and the value.
     */
    protected ContactInfoRow(Parcel in) {
        type = Type.valueOf(in.readString());
        label = in.readString();
        value = in.readString();
    }

    /**
     * Builds the rows for the entity's non-empty contact fields. Each label is the entity's localized string
     * named after the field ("&lt;entity&gt;_address", "&lt;entity&gt;_phone_work", ...); the other phone is labelled
     * with its phone type when it has one.
     */
    @NonNull
    public static List<ContactInfoRow> buildContactInfoData(@NonNull IContactInfo data, @NonNull LocalizationResIdHelper resIdHelper) {
        // Uses the application context's resources, so ApplicationDelegate must already hold a
        // context when this runs.
        Resources resources = ApplicationDelegate.getContext().getResources();
        // Rows appear in the order of the addRow calls below, and an empty field leaves no gap in
        // the list.
        List<ContactInfoRow> rows = new ArrayList<>();
        addRow(rows, Type.ADDRESS, InformationFormatter.formatAddress(data), label(resources, resIdHelper, "address"));
        addRow(rows, Type.PHONE, data.getPhoneWork(), label(resources, resIdHelper, "phone_work"));
        addRow(rows, Type.PHONE, data.getPhoneMobile(), label(resources, resIdHelper, "phone_mobile"));
        // A non-empty phone-other type is used as the label as it stands, without localization;
        // the localized "phone_other" string is only the fallback.
        addRow(rows, Type.PHONE, data.getPhoneOther(), TextUtils.isEmpty(data.getPhoneOtherType())
                ? label(resources, resIdHelper, "phone_other") : data.getPhoneOtherType());
        addRow(rows, Type.EMAIL, data.getEmail(), label(resources, resIdHelper, "email"));
        addRow(rows, Type.EMAIL, data.getEmail2(), label(resources, resIdHelper, "email_2"));
        addRow(rows, Type.WEBSITE, data.getWebsite(), label(resources, resIdHelper, "website"));
        addRow(rows, Type.WEBSITE, data.getWebsite2(), label(resources, resIdHelper, "website_2"));
        return rows;
    }

    private static void addRow(List<ContactInfoRow> rows, Type type, @Nullable String value, @Nullable String label) {
        // TextUtils.isEmpty is true for both null and "", so either one adds no row. The label,
        // unlike the value, may be null.
        if (!TextUtils.isEmpty(value)) {
            rows.add(new ContactInfoRow(type, label, value));
        }
    }

    @Nullable
    private static String label(Resources resources, LocalizationResIdHelper resIdHelper, String field) {
        // A resource id of 0 means no string exists for that field, so the row gets a null label
        // instead of calling getString with an invalid id.
        int resId = resIdHelper.getStringResId(resources, field);
        return resId == 0 ? null : resources.getString(resId);
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(label);
        dest.writeString(value);
    }
}
