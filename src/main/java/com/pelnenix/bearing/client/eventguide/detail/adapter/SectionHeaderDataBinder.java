/*
 * Builds a section header row from the shared text binder, using the header layout and its text
 * view id, with an optional count that defaults to 0.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;

public class SectionHeaderDataBinder extends SimpleTextDataBinder {
    /**
     * Passes the header layout and the id of its text view so the parent knows where to put the
     * text and count.
     */
    public SectionHeaderDataBinder(RecyclerViewDataBindAdapter adapter, String headerText, int headerCount) {
        super(adapter, R.layout.view_detail_header_section,
              R.id.view_session_detail_section_header_text, headerText, headerCount);
    }

    /**
     * A header with no count is the same as a count of 0.
     */
    public SectionHeaderDataBinder(RecyclerViewDataBindAdapter adapter, String headerText) {
        this(adapter, headerText, 0);
    }
}
