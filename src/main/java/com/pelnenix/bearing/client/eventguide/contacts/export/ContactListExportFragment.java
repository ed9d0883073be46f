/*
 * A multi-choice list of the user's confirmed contacts. Row clicks toggle the selection handler,
 * which calls back onToggleSelection to update the title count. The export button confirms the
 * selection, which calls back onConfirmAction. That collects the contacts, starts ExportTask on
 * the thread pool and finishes the activity at once. The task finds or creates the event's group,
 * writes each contact in its own batch and reports the count in a toast.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.item.IContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.ContactsExportDataSourceAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.multiselect.AListItemMultiSelectHandler;
import com.pelnenix.bearing.client.multiselect.ContactExportListItemSelectionHandler;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Exports the contacts the user picks from their accepted contacts ({@code nx://contactExport}) to the address book
 * of the account chosen before (the {@code selectedAccount} extra, see {@link AccountSelectionDialog}): each becomes
 * a raw contact of that account, a member of the account's group named after the event.
 */
public class ContactListExportFragment extends Fragment implements AListItemMultiSelectHandler.ListSelectionCallback {

    private static final String TAG = ContactListExportFragment.class.getSimpleName();

    /**
     * Its callback is this fragment, set in onCreateView.
     */
    private final ContactExportListItemSelectionHandler selectionHandler = new ContactExportListItemSelectionHandler();
    private final ContactsModel model = new ContactsModel();
    private ListView list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_list_export_layout, container, false);
        list = view.findViewById(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ContactsExportDataSourceAdapter adapter = new ContactsExportDataSourceAdapter(inflater.getContext(), null);
        // Set before the model is handed to the adapter and loaded, so that only confirmed
        // contacts appear.
        model.setLoadConfirmedContacts(true);
        adapter.setModel(model);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) ->
                selectionHandler.toggleSelection((IContactItem) model.getItem(position)));
        selectionHandler.setCallback(this);
        view.findViewById(R.id.contact_export_button).setOnClickListener(button -> selectionHandler.confirmListSelection());
        model.loadWithMore(false);
        return view;
    }

    @Override
    public void onToggleSelection() {
        // Example: three selected items use the plural form for 3, with 3 as its argument.
        getActivity().setTitle(getResources().getQuantityString(R.plurals.contacts_export_selected, selectionHandler.size(),
                selectionHandler.size()));
    }

    @Override
    public void onConfirmAction() {
        // Without an account, nothing is exported and the screen stays open.
        Account account = getArguments() == null ? null : getArguments().getParcelable("selectedAccount");
        if (account == null) {
            return;
        }
        List<Contact> contacts = new ArrayList<>();
        for (IContactItem item : selectionHandler.getSelectedItems()) {
            contacts.add(((ContactItem) item).getContact());
        }
        // The activity finishes right away. The static task keeps no reference to the fragment and
        // uses the application context, so its toast appears after the screen has closed.
        new ExportTask(account, contacts).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        getActivity().finish();
    }

    /** Writes the contacts to the account's address book; tells the user how many it wrote. */
    private static class ExportTask extends AsyncTask<Void, Void, Integer> {
        private final Account account;
        private final List<Contact> contacts;

        ExportTask(Account account, List<Contact> contacts) {
            this.account = account;
            this.contacts = contacts;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
            ContactContentProviderBuilder builder = new ContactContentProviderBuilder();
            // Looked up once, so every contact lands in the same group. The value is -1 when the
            // group could not be inserted.
            long groupId = groupId(resolver);
            int exported = 0;
            for (Contact contact : contacts) {
                // Each contact is its own batch, so one failure is logged and skipped without
                // undoing the others. Example: five contacts with one failing report 4.
                try {
                    resolver.applyBatch(ContactsContract.AUTHORITY, builder.generateContentProviderContactOperation(account, contact, groupId));
                    exported++;
                } catch (Exception e) {
                    CCLogger.error(TAG, "doInBackground", "could not export " + contact.getOid(), e);
                }
            }
            return exported;
        }

        @Override
        protected void onPostExecute(Integer exported) {
            // The toast uses the plural form for the number of contacts written.
            Toast.makeText(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getResources()
                    .getQuantityString(R.plurals.contacts_export_done, exported, exported), Toast.LENGTH_LONG).show();
        }

        /** The id of the account's group named after the event, made when the account has none. */
        private long groupId(ContentResolver resolver) {
            // With no selected event, the group title is the empty string.
            String title = Event.getSelectedEvent() != null ? Event.getSelectedEvent().getName() : "";
            // An account of type "phone" is matched against groups without an account name, and
            // its new group is inserted without account fields.
            boolean phone = "phone".equals(account.type);
            String selection = ContactsContract.Groups.TITLE + " = ? AND " + (phone ? ContactsContract.Groups.ACCOUNT_NAME + " IS NULL"
                    : ContactsContract.Groups.ACCOUNT_NAME + " = '" + account.name.replace("'", "''") + "'");
            try (Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID},
                    selection, new String[]{title}, null)) {
                // The first matching group's id is used.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            }
            ContentValues group = new ContentValues();
            group.put(ContactsContract.Groups.TITLE, title);
            // The new group is marked visible.
            group.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
            if (!phone) {
                group.put(ContactsContract.Groups.ACCOUNT_NAME, account.name);
                group.put(ContactsContract.Groups.ACCOUNT_TYPE, account.type);
            }
            Uri inserted = resolver.insert(ContactsContract.Groups.CONTENT_URI, group);
            // The last path segment of the returned URI is the new group's row id.
            return inserted == null ? -1 : Long.parseLong(inserted.getLastPathSegment());
        }
    }
}
