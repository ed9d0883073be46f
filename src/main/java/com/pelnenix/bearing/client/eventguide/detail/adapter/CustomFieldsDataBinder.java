/*
 * Binds one row per DetailCustomFieldModel in the list, showing each field's body text under
 * either a large header or a smaller subheader chosen by the field's string type. The row count is
 * the list size, and each position reads the model at the same index.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.DetailCustomFieldModel;

import java.util.List;

public class CustomFieldsDataBinder extends RecyclerViewDataBinder<CustomFieldsDataBinder.ViewHolder> {

    /**
     * Indexed directly by adapter position. The reference is held as given, so the list must not
     * shrink without the adapter being told.
     */
    private List<DetailCustomFieldModel> data;

    public CustomFieldsDataBinder(@NonNull RecyclerViewDataBindAdapter adapter, @NonNull List<DetailCustomFieldModel> data) {
        super(adapter);
        this.data = data;
    }

    @Override
    public CustomFieldsDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_intro_field, parent, false);
        return new CustomFieldsDataBinder.ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // introductory and additional put the title in the header and hide the subheader; address,
        // bio, contact and web do the reverse. Any other type skips both and leaves header and
        // subheader as they were. A null type throws NullPointerException, as any Java string
        // switch does.
        switch (data.get(position).getStringType()){
            case "introductory":
            case "additional":
                holder.header.setText(data.get(position).getTitle());
                holder.subHeader.setVisibility(View.GONE);
                holder.header.setVisibility(View.VISIBLE);
                break;

            case "address":
            case "bio":
            case "contact":
            case "web":
                holder.subHeader.setText(data.get(position).getTitle());
                holder.subHeader.setVisibility(View.VISIBLE);
                holder.header.setVisibility(View.GONE);
                break;
        }

        // Body text is set for every type, including unmatched ones.
        holder.text.setText(data.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        TextView subHeader;
        TextView text;


        public ViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.view_detail_custom_field_header);
            subHeader = (TextView) itemView.findViewById(R.id.view_detail_custom_field_subheader);
            text = (TextView) itemView.findViewById(R.id.view_detail_custom_field_text);
        }
    }
}
