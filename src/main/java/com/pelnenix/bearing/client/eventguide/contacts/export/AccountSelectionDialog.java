/*
 * Shows a dialog listing the accounts passed in its arguments and reports the one the user taps to
 * a delegate. onCreateDialog reads the "accounts" array from the arguments into the accounts
 * field, and the same array backs the list adapter, so a tapped row's position indexes that field
 * directly in onItemClick. The delegate is set from outside through setDelegate and may stay null,
 * in which case a tap only dismisses the dialog.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class AccountSelectionDialog extends DialogFragment implements  AdapterView.OnItemClickListener, TraceFieldInterface {
    /**
     * Filled in onCreateDialog and shared with the adapter, so row i in the list shows
     * accounts[i].
     */
    private Account[] accounts;
    private AccountSelectionDelegate delegate;

    public interface AccountSelectionDelegate {
        void onSelectAccount(Account account);
    }

    private static class ViewHolder {
        TextView text;
    }

    private static class AccountArrayAdapter extends ArrayAdapter<Account>{
        private Account[] mInfos;
        private LayoutInflater mLayoutInflater;

        public AccountArrayAdapter(Context context, int resource, Account[] items){
            super(context, resource, items);
            mInfos = items;
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses a recycled row when one is offered and takes its TextView from the tag stored at
         * inflation, so findViewById runs once per row view; each row shows only the account's
         * name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.choose_account_row,null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.account_row_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(mInfos[position].name);

            return convertView;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.choose_account, null);
        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.universal_action_chooser));

        Bundle args = getArguments();

        // The arguments must hold a Parcelable array under "accounts" whose elements are all
        // Account objects; Arrays.copyOf with Account[].class turns the Parcelable[] into an
        // Account[], which a plain cast cannot do, and it throws if any element is of another
        // type.
        Parcelable[] parcels = args.getParcelableArray("accounts");
        accounts = Arrays.copyOf(parcels, parcels.length, Account[].class);
        ListView listView =  (ListView)v.findViewById(android.R.id.list);

        final AccountArrayAdapter commentArrayAdapter = new AccountArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,accounts);
        listView.setAdapter(commentArrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this);

        Dialog d = builder.create();
        return d;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The delegate is told about the choice before the dialog is dismissed, and the dismiss is
        // skipped when no dialog is attached.
        Account account = accounts[position];
        if (delegate != null) {
            delegate.onSelectAccount(account);
        }
        if (getDialog() == null) { return; }
        getDialog().dismiss();
    }
    public void setDelegate(AccountSelectionDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
