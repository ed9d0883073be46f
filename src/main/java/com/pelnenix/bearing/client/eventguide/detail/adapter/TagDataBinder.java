/*
 * Shows tags as text rows through TextRowDataBinder and adds a title label to the first row only.
 * The title comes from a resource looked up by name through LocalizationResIdHelper, and
 * R.string.detail_tags_title is used when that lookup gives 0. A tap fills tagBaseUrl with the
 * tag's oid and opens the resulting nx URL as an activity.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.List;

/**
 * The tags of a record, under the entity's "tags" title; a tag opens the list its URL pattern makes of its oid.
 */
public class TagDataBinder extends TextRowDataBinder<Tag> {

    /**
     * A String.format pattern that receives the tag's oid as its only argument.
     */
    private final String tagBaseUrl;
    private final String tableName;
    private final LocalizationResIdHelper localizationResIdHelper;

    public TagDataBinder(RecyclerViewDataBindAdapter adapter, List<Tag> tags, String tagBaseUrl, String tableName,
                         LocalizationResIdHelper localizationResIdHelper) {
        super(adapter, tags);
        this.tagBaseUrl = tagBaseUrl;
        this.tableName = tableName;
        this.localizationResIdHelper = localizationResIdHelper;
    }

    @Override
    protected String getLabel(int position, Tag tag) {
        return null;
    }

    @Override
    protected String getText(Tag tag) {
        return tag.getName();
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        // getLabel returns null for every row, so the parent bind hides each label; this call then
        // shows the label again for position 0 only.
        if (position == 0) {
            // A result of 0 means no resource was found under that name, so the built-in title is
            // used instead.
            int title = localizationResIdHelper.getStringResId(holder.itemView.getResources(), "tags_title");
            SessionMainSectionDataBinder.show(holder.label, holder.itemView.getResources().getString(
                    title != 0 ? title : R.string.detail_tags_title));
        }
    }

    @Override
    protected void onClick(View view, Tag tag) {
        // A pattern with no placeholder comes back unchanged, since String.format ignores extra
        // arguments.
        String url = String.format(tagBaseUrl, tag.getOid());
        view.getContext().startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(view.getContext(), url));
    }
}
