/*
 * Binds one row per Asset in a document list. Each row shows the asset's caption and, when the
 * asset has both an asset path and an oid, opens it as a PDF on tap after logging analytics. Each
 * row keeps its Asset in the view tag, and one lazily created listener shared by all rows reads it
 * back, so binding allocates no per-row listener.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCNavigationActionFact;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

import java.util.List;

public class DocsDataBinder extends RecyclerViewDataBinder<DocsDataBinder.ViewHolder> {
    private List<Asset> docsList;
    /**
     * Created on first use by getOnClickListener and then reused for every row.
     */
    private View.OnClickListener clickListener;


    public DocsDataBinder(RecyclerViewDataBindAdapter adapter, List<Asset> docsList) {
        super(adapter);
        this.docsList = docsList;
    }

    @Override
    public DocsDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_docs, parent, false);
        return new DocsDataBinder.ViewHolder(view);
    }
    
    @Override
    public void bindViewHolder(DocsDataBinder.ViewHolder holder, int position) {
        final Asset pdf = docsList.get(position);
        // The divider is hidden on the last row only: with 3 assets, position 2 gives 3 - 1 == 2
        // and GONE, while positions 0 and 1 show it.
        holder.divider.setVisibility(docsList.size() - 1 == position ? View.GONE : View.VISIBLE);
        // An asset lacking a path or oid gets a blank, untappable row. Title, tag and listener are
        // all cleared so a recycled holder keeps nothing from an earlier asset.
        if(TextUtils.isEmpty(pdf.getAssetPath()) || TextUtils.isEmpty(pdf.getOid())) {
            holder.title.setText(null);
            holder.itemView.setTag(null);
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.title.setText(pdf.getCaption());
        holder.itemView.setTag(pdf);
        holder.itemView.setOnClickListener(getOnClickListener());
    }

    private View.OnClickListener getOnClickListener(){
        if (clickListener == null){
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The asset is read from the tapped view's tag at click time; a null tag, as
                    // on a cleared row, does nothing.
                    Asset tag = (Asset) v.getTag();
                    if (tag != null) {
                        // Logs the attachment view and records a navigation fact, built by a
                        // supplier lambda, before opening the PDF through NavigatorUrl with the
                        // tapped view's context.
                        AnalyticsEngine.logDetailPageAttachmentViewedMetrics(tag.getEntityTableName(), tag.getOid(), tag);

                        CCAnalyticsExtentions.trackFact(() -> new CCNavigationActionFact("pdf", tag.getOid(), "detail", tag.getEntityTableName(), tag.getEntityRecordOid()));

                        NavigatorUrl navigator = new NavigatorUrl();
                        navigator.openPdfAsset(tag, v.getContext());

                    }
                }
            };
        }
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return docsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.view_session_detail_docs_row_title);
            icon = (ImageView) itemView.findViewById(R.id.view_session_detail_docs_row_icon);
            divider= itemView.findViewById(R.id.view_session_detail_docs_divider);

        }
    }
}
