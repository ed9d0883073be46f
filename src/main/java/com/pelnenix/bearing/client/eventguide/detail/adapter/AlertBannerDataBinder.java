/*
 * Supplies a single dismissable banner row to a RecyclerViewDataBindAdapter. The row reports one
 * item until its dismiss control is tapped. After that it reports none and asks the adapter to
 * refresh, so the banner stays gone for the lifetime of this binder.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerCallback;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

/**
 * A call to action at the top of a detail screen (a live poll or survey to answer): tapped, it calls
 * {@link AlertBannerCallback#onBannerClick()}; dismissed, {@link AlertBannerCallback#onDismiss()} and it goes.
 */
public class AlertBannerDataBinder extends RecyclerViewDataBinder<AlertBannerDataBinder.ViewHolder> {

    private final String text;
    private final AlertBannerCallback callback;
    /**
     * Never reset, so a dismissed banner stays gone until a new binder is made.
     */
    private boolean dismissed;

    public AlertBannerDataBinder(RecyclerViewDataBindAdapter adapter, String text, AlertBannerCallback callback) {
        super(adapter);
        this.text = text;
        this.callback = callback;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_alert_banner, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(text);
        // Listeners are set on every bind, replacing those of a recycled holder.
        holder.itemView.setOnClickListener(v -> callback.onBannerClick());
        holder.dismiss.setOnClickListener(v -> {
            // Set before onDismiss and the refresh, so the adapter already reads a count of zero
            // when it asks this binder again.
            dismissed = true;
            callback.onDismiss();
            notifyBinderDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return dismissed ? 0 : 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final View dismiss;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.view_detail_alert_banner_text);
            dismiss = itemView.findViewById(R.id.view_detail_alert_banner_dismiss);
        }
    }
}
