/*
 * Binds the one-row header of a basic detail screen, with subclasses supplying the name, subtitle,
 * detail, link and the note and bookmark states. Each bind reads these values afresh, so a rebind
 * shows their current state. Note and bookmark taps go through callback(), which forwards the
 * button number to whatever callback the subclass returns at tap time.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailButtonUtil;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.view.StyledCustomToggleButton;

/**
 * The main section of a location, person or organization detail: a name, two lines under it, a link (an nx:// URL
 * opened when tapped), and the note (0) and bookmark (1) buttons, which call the section's {@link BasicDetailMainCallback}.
 */
public abstract class BasicMainSectionDataBinder extends RecyclerViewDataBinder<BasicMainSectionDataBinder.ViewHolder> {

    public BasicMainSectionDataBinder(RecyclerViewDataBindAdapter adapter) {
        super(adapter);
    }

    protected abstract String getName();

    @Nullable
    protected abstract String getSubtitle();

    @Nullable
    protected abstract String getDetail();

    @Nullable
    protected abstract String getLinkText();

    @Nullable
    protected abstract String getLinkUrl();

    protected abstract boolean hasNote();

    protected abstract boolean isBookmarked();

    /**
     * Null means note and bookmark taps do nothing.
     */
    @Nullable
    protected abstract BasicDetailMainCallback getCallback();

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_basic_main_section, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        SessionMainSectionDataBinder.show(holder.name, getName());
        SessionMainSectionDataBinder.show(holder.subtitle, getSubtitle());
        SessionMainSectionDataBinder.show(holder.detail, getDetail());
        final String url = getLinkUrl();
        // The link text is passed only when a URL exists, so a text with no URL is shown the same
        // as no link.
        SessionMainSectionDataBinder.show(holder.link, TextUtils.isEmpty(url) ? null : getLinkText());
        // The listener is set even without a URL. It captures url from this bind, and
        // IntentBuilder turns it into an activity intent.
        holder.link.setOnClickListener(v -> {
            Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(v.getContext(), url);
            v.getContext().startActivity(intent);
        });
        // Checked state comes from the subclass on each bind, so a new note or bookmark shows once
        // the adapter rebinds this row.
        holder.note.setCheckedState(hasNote());
        DetailButtonUtil.setDetailButtonText(holder.note, DetailButtonUtil.DetailButtonType.NOTE);
        holder.note.setOnClickListener(v -> callback(0));
        holder.bookmark.setCheckedState(isBookmarked());
        DetailButtonUtil.setDetailButtonText(holder.bookmark, DetailButtonUtil.DetailButtonType.BOOKMARK);
        holder.bookmark.setOnClickListener(v -> callback(1));
    }

    /**
     * The callback is fetched on each tap, not cached, so a subclass may later return a different
     * one, or null.
     */
    private void callback(int button) {
        BasicDetailMainCallback callback = getCallback();
        if (callback != null) {
            callback.bottomButtonClicked(button);
        }
    }

    @Override
    public int getItemCount() {
        // Exactly one row.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView subtitle;
        final TextView detail;
        final TextView link;
        final StyledCustomToggleButton note;
        final StyledCustomToggleButton bookmark;

        /**
         * View lookups happen once per holder, not on each bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.view_detail_main_name);
            subtitle = itemView.findViewById(R.id.view_detail_main_subtitle);
            detail = itemView.findViewById(R.id.view_detail_main_detail);
            link = itemView.findViewById(R.id.view_detail_main_link);
            note = itemView.findViewById(R.id.view_detail_buttonbar_note);
            bookmark = itemView.findViewById(R.id.view_detail_buttonbar_bookmark);
        }
    }
}
