package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.os.Build;
import android.provider.ContactsContract;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The address books contacts can be exported to: the phone itself (an account of type "phone", see
 * {@link ContactContentProviderBuilder}) and the device's accounts whose contacts sync back to their server.
 */
public class ContactsAPIHandler {

    public Account[] getAccounts() {
        List<Account> accounts = new ArrayList<>();
        accounts.add(new Account(Build.MODEL, "phone"));

        AccountManager accountManager = AccountManager.get(ApplicationDelegate.getContext());
        for (SyncAdapterType syncAdapter : ContentResolver.getSyncAdapterTypes()) {
            if (ContactsContract.AUTHORITY.equals(syncAdapter.authority) && syncAdapter.supportsUploading()) {
                Collections.addAll(accounts, accountManager.getAccountsByType(syncAdapter.accountType));
            }
        }

        return accounts.toArray(new Account[0]);
    }
}
