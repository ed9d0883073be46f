/*
 * Binds up to two Live Q&A rows on a session detail page: a question submission row and, for
 * moderators, a moderation row. The row count is cached from the current SessionLiveQAState and
 * must be recomputed whenever that state changes, which updateLiveQaState does before notifying
 * the adapter. Each row stores its position as its tag. One shared click listener reads that tag
 * and starts either the question submission screen, for a result delivered to the detail fragment,
 * or the moderation screen.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

public class LiveQADataBinder extends RecyclerViewDataBinder<LiveQADataBinder.ViewHolder> {

    /**
     * Created lazily and shared by both rows.
     */
    private View.OnClickListener clickListener;

    private SessionLiveQAState liveQaState;
    private String sessionOid;
    /**
     * Cached row count of 0, 1 or 2, written only by updateItemCount.
     */
    private int itemCount;

    public LiveQADataBinder(RecyclerViewDataBindAdapter adapter, final String sessionOid, SessionLiveQAState liveQaState) {
        super(adapter);
        this.sessionOid = sessionOid;
        this.liveQaState = liveQaState;

        // The count must be set before the adapter first calls getItemCount.
        updateItemCount();
    }

    @Override
    public LiveQADataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_liveqa, parent, false);
        return new LiveQADataBinder.ViewHolder(view);
    }

    @Override
    public void bindViewHolder(LiveQADataBinder.ViewHolder holder, int position) {
        // A null state already gives 0 rows through updateItemCount, so this return only guards a
        // bind that arrives anyway.
        if (liveQaState == null){
            return;
        }

        // The position doubles as the tag the click listener switches on. enabled is reset to true
        // because an inactive submission row disables its holder, which may later be recycled for
        // another row.
        holder.itemView.setTag(position);
        holder.itemView.setEnabled(true);
        Context context = holder.itemView.getContext();
        //Setting Text
        switch (position){
            case 0: // question submission row
                // When Q&A is not active, the submission row shows the guideline text with the
                // lock icon and is disabled.
                if(liveQaState.isActive()) {
                    holder.text.setText(context.getString(R.string.session_detail_live_q_a_submit_question));
                    holder.lockIcon.setVisibility(View.GONE);
                }
                else {
                    holder.text.setText(context.getString(R.string.session_detail_live_q_a_submission_guideline));
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.itemView.setEnabled(false);
                }
                break;
            case 1: // moderation row
                holder.text.setText(context.getString(R.string.session_detail_live_q_a_moderator_access));
                holder.lockIcon.setVisibility(View.GONE);
                break;
        }

        // The divider is hidden on the final row: with a moderator's 2 rows only row 1 hides it,
        // and with a single row, row 0 does.
        holder.divider.setVisibility(itemCount - 1 == position ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(getOnClickListener());
    }

    private View.OnClickListener getOnClickListener(){
        if (clickListener == null) {
            clickListener = view -> {
                // Assumes the row is hosted in a DetailActivity: the context is cast to Activity,
                // and for row 0 further to DetailActivity to reach its fragment manager.
                Activity activity = (Activity)view.getContext();
                CompassUriBuilder uriBuilder = new CompassUriBuilder();

                IntentBuilder intentBuilder = new IntentBuilder();

                switch ((int)view.getTag()){
                    case 0:
                        FragmentManager fragmentManager = ((DetailActivity)activity).getSupportFragmentManager();
                        // Submission starts only when the fragment tagged detail_fragment_tag
                        // exists; otherwise the tap does nothing.
                        Fragment detailFragment = fragmentManager.findFragmentByTag("detail_fragment_tag");

                        if (detailFragment != null){
                            uriBuilder.encodedPath("nx://questionSubmission");
                            // The parameters carry the session oid, the moderator flag as "true"
                            // or "false" text, and the post URL. They are read from the fields at
                            // tap time, so a later updateLiveQaState is reflected.
                            uriBuilder.appendQueryParameter("session_oid",sessionOid)
                                    .appendQueryParameter("isModerator", Boolean.toString(liveQaState.isModerator()))
                                    .appendQueryParameter("post_question_url",liveQaState.getPostQuestionUrl());

                            Intent intentForAskAQuestion = intentBuilder.buildBaseActivityIntentFromNxUrl(activity, uriBuilder.toString());
                            // Started from the fragment with request code 555, so the result
                            // reaches that fragment's onActivityResult.
                            detailFragment.startActivityForResult(intentForAskAQuestion, 555);
                        }

                        break;
                    case 1:
                        uriBuilder.encodedPath("nx://questionsModeration");
                        uriBuilder.appendQueryParameter("session_oid",sessionOid);

                        Intent intentForModerator = intentBuilder.buildBaseActivityIntentFromNxUrl(activity, uriBuilder.toString());
                        // The moderation screen gets only the session oid and is started without
                        // waiting for a result.
                        activity.startActivity(intentForModerator);
                        break;
                }
            };
        }
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void updateLiveQaState(final SessionLiveQAState liveQaState){
        this.liveQaState = liveQaState;
        // Order matters: the count is recomputed before notifyBinderDataSetChanged so the adapter
        // sees the new row total.
        updateItemCount();
        notifyBinderDataSetChanged();
    }

    private void updateItemCount(){
        // A missing or disabled state yields no rows. For example, an enabled state for a
        // non-moderator gives 1 row and for a moderator gives 2.
        if (liveQaState == null || !liveQaState.isEnabled()){
            itemCount = 0;
            return;
        }

        // moderators get an extra moderation row
        itemCount = liveQaState.isModerator() ? 2 : 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView lockIcon;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.view_session_detail_liveqa_row_text);
            lockIcon = (ImageView) itemView.findViewById(R.id.liveqa_lock_icon);
            divider= itemView.findViewById(R.id.view_session_detail_liveqa_divider);

        }
    }
}
