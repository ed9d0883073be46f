/*
 * Hosts a ScheduleTabsFragment chosen from the host of the intent's data URI. The
 * schedule-activities and my-schedule hosts open the tabs with the whole URI as a filter query,
 * and the invitations host opens the invitations tab. A new intent replaces the fragment unless
 * its URI equals the current one or yields the same tab key. A tab key is the "tab" query
 * parameter, lowercased with whitespace removed, or else is taken from the host names.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.GuideActivity;

import java.util.Locale;

public class ScheduleActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the previous fragment, so creating one here
        // would add a second.
        if (savedInstanceState == null) {
                openFragment(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On a match, both the current fragment and the old intent are kept.
        if(scheduleNxUrlCompare(getIntent().getData(), intent.getData())){
            // If new intent's NX Url and old intent's NX url is same, then we will not create new schedule tabs
            return;
        }
        setIntent(intent);
        openFragment(intent);
    }

    private void openFragment(Intent intent){
        String dataHost = intent.getData().getHost();
        Fragment fragment = null;
        Bundle fragmentArgs = new Bundle();

        // Both hosts build the same fragment with the same arguments; only the title differs.
        if (dataHost.equals(getString(R.string.cc_data_host_schedule_activities)) || dataHost.equals(getString(R.string.cc_data_host_schedule_myschedule))) {
            if (dataHost.equals(getString(R.string.cc_data_host_schedule_myschedule))) {
                setTitle(getString(R.string.schedule_my_schedule_tab_title));
            } else {
                setTitle(getString(R.string.schedule_schedule_tab_title));
            }
            fragment = new ScheduleTabsFragment();
            String tabKey = intent.getData().getQueryParameter("tab");
            if (tabKey != null) {
                try {
                    // A numeric "tab" value is stored as an int and any other value as a string.
                    // For example, "tab=2" becomes the int 2. The extras are later copied into the
                    // fragment arguments.
                    intent.putExtra("tab", Integer.parseInt(tabKey));
                } catch (NumberFormatException e) {
                    intent.putExtra("tab", tabKey);
                }
            }

            // When called from onNewIntent, getIntent() already returns the new intent, because
            // setIntent runs first.
            fragmentArgs.putString("filterQueryString", getIntent().getDataString());

        } else if (dataHost.equals(getString(R.string.cc_data_host_invitations))) {
            setTitle(getString(R.string.profile_nav_appointments));
            fragment = new ScheduleTabsFragment();

            // A "tab" extra on the intent, copied by putAll below, would replace this value.
            fragmentArgs.putInt("tab", R.id.invitations_tab);
        }

        // An unrecognised host leaves the current fragment in place.
        if(fragment != null) {
            if (intent.getExtras() != null) {
                fragmentArgs.putAll(intent.getExtras());
            }
            fragment.setArguments(fragmentArgs);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // The fragment is tagged with the current intent's data URI string.
            ft.replace(R.id.container, fragment, getIntent().getData().toString());
            ft.commit();
        }
    }

    public boolean scheduleNxUrlCompare(Uri oldIntentData, Uri newIntentData){
        if(oldIntentData == null && newIntentData == null){
            // Both urls are null
            return true;
        }
        if(oldIntentData == null || newIntentData == null){
            // Either old or new url is null
            return false;
        }
        // Url equality check
        if(oldIntentData.equals(newIntentData) || getTabKeyFromNxUrl(oldIntentData).equals(getTabKeyFromNxUrl(newIntentData))){
            return true;
        }
        return false;
    }

    public String getTabKeyFromNxUrl(Uri oldIntentData){
        if(oldIntentData == null){
            return null;
        }
        if (oldIntentData.getQueryParameter("tab")!=null){
            // This uses the default-locale lowercase, while the host checks below use Locale.ROOT.
            return oldIntentData.getQueryParameter("tab").toLowerCase().replaceAll("\\s+", "");
        }
        // Invitations is tested before my-schedule, and any URI matching neither counts as
        // schedule activities.
        if(oldIntentData.toString().toLowerCase(Locale.ROOT)
                .contains("://"+ getResources().getString(R.string.cc_data_host_invitations).toLowerCase(Locale.ROOT))){
            return getResources().getString(R.string.cc_data_host_invitations).toLowerCase(Locale.ROOT);
        }
        if(oldIntentData.toString().toLowerCase(Locale.ROOT)
                .contains("://"+ getResources().getString(R.string.cc_data_host_schedule_myschedule).toLowerCase(Locale.ROOT))){
            return getResources().getString(R.string.cc_data_host_schedule_myschedule).toLowerCase(Locale.ROOT);
        }
        return getResources().getString(R.string.cc_data_host_schedule_activities).toLowerCase(Locale.ROOT);
    }
}
