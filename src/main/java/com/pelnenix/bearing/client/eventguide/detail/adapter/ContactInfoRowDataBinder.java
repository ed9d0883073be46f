/*
 * Turns contact info rows into tappable text rows through TextRowDataBinder. Each row shows its
 * label and value, and a tap builds a view intent from the row's type.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.ContactInfoRow;
import com.pelnenix.util.CCLogger;

import java.util.List;

/**
 * A record's contact info: each row calls, writes to, opens or finds on a map its value.
 */
public class ContactInfoRowDataBinder extends TextRowDataBinder<ContactInfoRow> {

    public ContactInfoRowDataBinder(RecyclerViewDataBindAdapter adapter, List<ContactInfoRow> rows) {
        super(adapter, rows);
    }

    @Override
    protected String getLabel(int position, ContactInfoRow row) {
        return row.getLabel();
    }

    @Override
    protected String getText(ContactInfoRow row) {
        return row.getValue();
    }

    @Override
    protected void onClick(View view, ContactInfoRow row) {
        Uri uri;
        switch (row.getType()) {
            case PHONE:
                // fromParts takes the value as the scheme-specific part without parsing it.
                uri = Uri.fromParts("tel", row.getValue(), null);
                break;
            case EMAIL:
                uri = Uri.fromParts("mailto", row.getValue(), null);
                break;
            case WEBSITE:
                uri = Uri.parse(row.getValue().contains("://") ? row.getValue() : "http://" + row.getValue());
                break;
            // Any type other than phone, email or website becomes a geo query with the value
            // encoded, so spaces and commas survive in the URI.
            default:
                uri = Uri.parse("geo:0,0?q=" + Uri.encode(row.getValue()));
                break;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            CCLogger.warn("ContactInfoRowDataBinder", "onClick", "no app opens " + uri);
        }
    }
}
