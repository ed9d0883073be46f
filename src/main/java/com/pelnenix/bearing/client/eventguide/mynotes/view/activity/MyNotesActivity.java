/*
 * Shows the user's notes list and handles the toolbar's export action. onCreate adds the list
 * fragment under LIST_TAG, and onOptionsItemSelected finds it by that tag to reach its view model,
 * which e-mails the notes and then logs the export.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNotesListFragment;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * The user's notes ({@code nx://notes}): the list (MyNotesListFragment), and the export of all notes by e-mail from
 * the toolbar.
 */
public class MyNotesActivity extends GuideActivity {

    /**
     * Both onCreate and onOptionsItemSelected use this tag, so they must stay the same.
     */
    private static final String LIST_TAG = "my_notes_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        setTitle(R.string.my_notes_title);
        // After recreation the fragment manager restores the list itself, so adding it again would
        // stack a second list.
        if (savedInstanceState == null) {
            MyNotesListFragment fragment = new MyNotesListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, LIST_TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_notes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When no fragment has this tag, the export item falls through to the superclass.
        MyNotesListFragment list = (MyNotesListFragment) getSupportFragmentManager().findFragmentByTag(LIST_TAG);
        if (item.getItemId() == R.id.action_export_notes && list != null) {
            list.getViewModel().shareNotesByEmail(this);
            list.getViewModel().logNotesExportMetrics();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this screen.
        finish();
        return true;
    }
}
