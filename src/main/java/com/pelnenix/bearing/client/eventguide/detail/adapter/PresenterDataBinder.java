/*
 * Binds a list of presenters to RecyclerView rows, one per presenter. Each row shows an avatar
 * image or initials, a name, an optional title-and-company line and a role with a default. Every
 * visibility is reset on each bind because holders are recycled. A single shared click listener
 * reads the person oid stored on the row's tag and opens that person's detail screen through an nx
 * URL.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.glide.TintableTarget;

import java.util.List;

public class PresenterDataBinder extends RecyclerViewDataBinder<PresenterDataBinder.ViewHolder> {

    /**
     * Each item maps to one row, and its size is the item count, so changes to it need the adapter
     * notified.
     */
    @NonNull
    private List<Presenter> list;
    /**
     * Created on first bind and shared by all rows.
     */
    private View.OnClickListener clickListener;

    public PresenterDataBinder(RecyclerViewDataBindAdapter adapter, @NonNull List<Presenter> list) {
        super(adapter);
        this.list = list;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_presenters, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder vh, int position) {
        // The position is relative to this binder, so it indexes the presenter list directly.
        Presenter presenter = list.get(position);

        // Set person oid as tag for the row click listener
        vh.itemView.setTag(presenter.getPersonOid());

        // Hides divider if last in the list
        vh.divider.setVisibility((list.size() - 1 == position) ? View.GONE : View.VISIBLE);

        // Set up person avatar if imageUrl exists otherwise use initials
        String presenterAvatarUrl = presenter.getAvatarUrl();
        // When an avatar URL exists, initials are hidden and the progress bar and image are shown
        // before the load starts. All three are set explicitly so a recycled row that last showed
        // initials is fully switched over.
        if (!TextUtils.isEmpty(presenterAvatarUrl)) {
            vh.avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            vh.avatarLayout.getProgressBar().setVisibility(View.VISIBLE);
            vh.avatarLayout.getImageView().setVisibility(View.VISIBLE);
            ImageLoader.loadImage(
                    new TintableTarget(vh.avatarLayout.getImageView(), false, R.color.cc_super_light_grey),
                    presenterAvatarUrl,
                    new ImageLoader.Options() { { crossFade = true; } }
            );
        } else {
            // Without an avatar URL the row falls back to initials and hides both image and
            // spinner.
            vh.avatarLayout.getInitialsTextView().setText(presenter.getInitials());
            vh.avatarLayout.getInitialsTextView().setVisibility(View.VISIBLE);
            vh.avatarLayout.getProgressBar().setVisibility(View.GONE);
            vh.avatarLayout.getImageView().setVisibility(View.GONE);
        }

        // Set up display name if it exists
        if (!TextUtils.isEmpty(presenter.getDisplayName())) {
            // The name is only set when non-empty.
            vh.name.setText(presenter.getDisplayName());
        }

        // Set up title and company if it exists else remove viewholder text element
        String titleAndCompany = presenter.getTitleAndCompany();
        // An empty title line is removed from layout with GONE so it leaves no gap.
        if (TextUtils.isEmpty(titleAndCompany)) {
            vh.title.setVisibility(View.GONE);
        } else {
            vh.title.setText(titleAndCompany);
            vh.title.setVisibility(View.VISIBLE);
        }

        // Set up role if it exists otherwise use the default role text
        if (!TextUtils.isEmpty(presenter.getRole())) {
            vh.type.setText(presenter.getRole());
        } else {
            // The default role text comes from resources, so it follows the device language.
            vh.type.setText(vh.type.getContext().getString(R.string.session_detail_presenter_role_default));
        }

        // Bind the click listener to itemView so it applies to entire row
        vh.itemView.setOnClickListener(getOnClickListener());
    }

    @NonNull
    private View.OnClickListener getOnClickListener() {
        // Lazily built once; the same instance serves every row because the target comes from the
        // clicked view's tag.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was set to the presenter's person oid in bindViewHolder and is used
                    // to build a detail URL for the "people" table.
                    String url = NavigatorUrl.detailUrlWithTableNameAndOid("people", (String)v.getTag());
                    IntentBuilder builder = new IntentBuilder();
                    v.getContext().startActivity(builder.buildBaseActivityIntentFromNxUrl(v.getContext(), url));
                }
            };
        }

        return clickListener;
    }

    @Override
    public int getItemCount() {
        // One row per presenter; an empty list contributes no rows.
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        PersonAvatarPendingImageLayout avatarLayout;
        TextView name;
        TextView title;
        TextView type;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            // These ids must all exist in view_session_detail_row_presenters, since the fields are
            // used without null checks.
            avatarLayout = (PersonAvatarPendingImageLayout) itemView.findViewById(R.id.view_session_detail_presenter_avatar_container);
            name = (TextView) itemView.findViewById(R.id.view_session_detail_presenter_name);
            title = (TextView) itemView.findViewById(R.id.view_session_detail_presenter_title);
            type = (TextView) itemView.findViewById(R.id.view_session_detail_presenter_type);
            divider = itemView.findViewById(R.id.view_session_detail_presenter_divider);

        }
    }
}
