/*
 * Adapts a model of contact items into list rows. getView takes the Contact at a position, and an
 * AcceptedContactView holder fills that row's name, job title, organization and avatar. Rows use
 * the convert-view pattern: a new row is inflated and its holder stored as the view's tag, while a
 * recycled row gets its holder back from the tag. The view lookups therefore run once per row
 * view, not once per bind.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

public class ContactsExportDataSourceAdapter extends ADataSourceAdapter {

    private LayoutInflater mInflater;
    ImageBinder imageBinder;

    public ContactsExportDataSourceAdapter(Context context, ImageBinder imageBinder) {
        this.imageBinder = imageBinder;
        // The inflater is fetched once from the context and reused for every new row.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a list item of the contact layout and populates it with the Contact at the given position.
     *
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Expects every model item to be a ContactItem; the cast fails for any other type.
        Contact contact = ((ContactItem) getModel().getItem(position)).getContact();

        AcceptedContactView contactView;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder is attached as the tag. Otherwise the holder stored earlier is reused.
        if (convertView == null) {
            convertView = createViewFromResource(convertView, parent, AcceptedContactView.LAYOUT_RESOURCE_ID);
            contactView = new AcceptedContactView(convertView);
            convertView.setTag(contactView);
        } else {
            contactView = (AcceptedContactView) convertView.getTag();
        }

        contactView.setupView(contact);

        return convertView;
    }

    /**
     * Returns the given view when there is one. Otherwise it inflates the resource against parent
     * without attaching it, leaving attachment to the list.
     */
    private View createViewFromResource(View convertView, ViewGroup parent, int resource) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        return view;
    }

    /**
     * Row holder that caches the child views of one contact row so rebinding skips the view
     * lookups.
     */
    public static class AcceptedContactView {
        private View container;

        public RoundedLoadableImageView contactThumbnail;
        public StyledTextView contactName;
        public StyledTextView organization;
        public StyledTextView jobTitle;
        public static int LAYOUT_RESOURCE_ID = R.layout.list_item_my_contact_export_contact;

        public AcceptedContactView(View container) {
            this.container = container;
            initializeViewItems();
        }

        /**
         * Shows or hides job title and organization on every bind, so no state carries over from
         * the row's previous contact. The avatar loads with the list contact icon as placeholder.
         */
        public void setupView(Contact contact) {
            contactName.setText(contact.fullNameWithSuffix());
            if (TextUtils.isEmpty(contact.getJobTitle())) {
                jobTitle.setVisibility(View.GONE);
            } else {
                jobTitle.setVisibility(View.VISIBLE);
                jobTitle.setText(contact.getJobTitle());
            }
            if (TextUtils.isEmpty(contact.getOrganizationName())) {
                organization.setVisibility(View.GONE);
            } else {
                organization.setVisibility(View.VISIBLE);
                organization.setText(contact.getOrganizationName());
            }
            ImageLoader.loadImage(contactThumbnail, contact.getAvatarUrl(), new ImageLoader.Options() {{
                this.placeHolderId = R.drawable.ic_list_contact;
            }});
        }

        /**
         * Looks up the child views once. The constructor calls it before setupView can use the
         * fields.
         */
        void initializeViewItems() {
            contactThumbnail = (RoundedLoadableImageView) container.findViewById(R.id.list_item_async_image);
            contactName = (StyledTextView) container.findViewById(R.id.cc_my_contact_contact_name);
            organization = (StyledTextView) container.findViewById(R.id.cc_my_contact_organization);
            jobTitle = (StyledTextView) container.findViewById(R.id.cc_my_contact_title);
        }

    }
}
