/*
 * Hosts the full-text search fragment below a toolbar. Each creating or new intent replaces the
 * container's fragment with a fresh one whose arguments are the intent's extras, so the fragment
 * submits the intent's query itself.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

/**
 * The host of the event's full-text search (FullTextSearchFragment): {@code nx://fullTextSearch}, or the event guide
 * forwards a search intent's extras here, the query being {@link SearchManager#QUERY}.
 */
public class SearchActivity extends BaseToolbarActivity {

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_simple_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        setTitle(R.string.universal_search);
        // After recreation the fragment manager restores the fragment, and replacing it here would
        // discard its state.
        if (savedInstanceState == null) {
            showQuery(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest search.
        setIntent(intent);
        showQuery(intent);
    }

    private void showQuery(Intent intent) {
        FullTextSearchFragment fragment = new FullTextSearchFragment();
        fragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen rather than navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
