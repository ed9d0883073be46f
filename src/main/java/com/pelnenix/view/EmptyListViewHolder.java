/*
 * Holds the icon, title, description and action button of an empty-state row in a RecyclerView,
 * and can be built from or turned back into a parcelable EmptyListItem. Every element starts
 * hidden, and each setter fills one element and makes it visible. EmptyListItem carries the
 * content and all four visibilities. A state read with getEmptyListItem can therefore be saved in
 * a Parcel and later passed to the second constructor to rebuild the same row.
 */
package com.pelnenix.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

public class EmptyListViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView description;
    public StyledMaterialButton actionButton;
    private int drawableRes;

    public EmptyListViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.empty_state_icon);
        title = view.findViewById(R.id.empty_state_title);
        description = view.findViewById(R.id.empty_state_description);
        actionButton = view.findViewById(R.id.empty_state_action_button);
        // All four elements start GONE and appear only through the setters.
        hideAllElements();
    }

    public EmptyListViewHolder(View view, EmptyListViewHolder.EmptyListItem emptyListItem) {
        super(view);
        icon = view.findViewById(R.id.empty_state_icon);
        title = view.findViewById(R.id.empty_state_title);
        description = view.findViewById(R.id.empty_state_description);
        actionButton = view.findViewById(R.id.empty_state_action_button);
        hideAllElements();

        // A resource id of 0 means no icon, so no image is set.
        if(emptyListItem.getIconDrawableRes() != 0) {
            setIconDrawableRes(emptyListItem.getIconDrawableRes());
        }

        if(!TextUtils.isEmpty(emptyListItem.title)) {
            setTitleText(emptyListItem.title);
        }

        if(!TextUtils.isEmpty(emptyListItem.description)) {
            setDescriptionText(emptyListItem.description);
        }

        if(!TextUtils.isEmpty(emptyListItem.actionButtonText)) {
            setActionButtonText(emptyListItem.actionButtonText);
        }

        // Applied last, these stored visibilities override what the setters above just made
        // visible, so a saved hidden element stays hidden even when it has text.
        icon.setVisibility(emptyListItem.iconVisibility);
        title.setVisibility(emptyListItem.titleVisibility);
        description.setVisibility(emptyListItem.descriptionVisibility);
        actionButton.setVisibility(emptyListItem.buttonVisibility);
    }

    public EmptyListItem getEmptyListItem() {
        // Snapshot of the current views. Empty text comes back as an empty string, which the
        // restoring constructor skips, and drawableRes is 0 unless setIconDrawableRes was called.
        return new EmptyListItem(drawableRes, title.getText().toString(), description.getText().toString(), actionButton.getText().toString(), title.getVisibility(), description.getVisibility(), icon.getVisibility(), actionButton.getVisibility());
    }

    public void setIconDrawableRes(int drawableRes) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(drawableRes);
        // Kept only so getEmptyListItem can report the icon, since the ImageView is never asked
        // for it.
        this.drawableRes = drawableRes;
    }

    public void setTitleText(String title) {
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);
    }

    public void setDescriptionText(String description) {
        this.description.setText(description);
        this.description.setVisibility(View.VISIBLE);
    }

    public void setActionButtonText(String actionButtonText) {
        actionButton.setText(actionButtonText);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Setting a listener also shows the button, even when it has no text.
     */
    public void setActionButtonOnClickListener(View.OnClickListener onClickListener) {
        actionButton.setOnClickListener(onClickListener);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void hideAllElements() {
        icon.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    public static class EmptyListItem implements Parcelable {
        public int drawableRes;
        public String title;
        public String description;
        public String actionButtonText;
        public int titleVisibility;
        public int descriptionVisibility;
        public int iconVisibility;
        public int buttonVisibility;

        public EmptyListItem(int drawableRes, String title, String description, String actionButtonText, int titleVisibility, int descriptionVisibility, int iconVisibility, int buttonVisibility) {
            this.drawableRes = drawableRes;
            this.title = title;
            this.description = description;
            this.actionButtonText = actionButtonText;
            this.titleVisibility = titleVisibility;
            this.descriptionVisibility = descriptionVisibility;
            this.iconVisibility = iconVisibility;
            this.buttonVisibility = buttonVisibility;
        }

        /**
         * Reads the fields in the exact order writeToParcel writes them; adding or reordering a
         * field needs the same change in both.
         */
        public EmptyListItem(Parcel in) {
            drawableRes = in.readInt();
            title = in.readString();
            description = in.readString();
            actionButtonText = in.readString();
            titleVisibility = in.readInt();
            descriptionVisibility = in.readInt();
            iconVisibility = in.readInt();
            buttonVisibility = in.readInt();
        }

        public static final Creator CREATOR = new Creator<EmptyListItem>() {
            @Override
            public EmptyListItem createFromParcel(Parcel in) { return new EmptyListItem(in); }

            @Override
            public EmptyListItem[] newArray(int size) { return new EmptyListItem[size]; }
        };

        @Override
        public int describeContents() { return 0; }

        /**
         * The flags argument is not used; the write order here defines the Parcel layout.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(drawableRes);
            parcel.writeString(title);
            parcel.writeString(description);
            parcel.writeString(actionButtonText);
            parcel.writeInt(titleVisibility);
            parcel.writeInt(descriptionVisibility);
            parcel.writeInt(iconVisibility);
            parcel.writeInt(buttonVisibility);
        }

        /**
         * Returns the drawableRes field; the holder's constructor compares it with 0 to decide
         * whether to set an icon.
         */
        public int getIconDrawableRes() { return drawableRes; }
    }
}
