package com.pelnenix.bearing.client.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.GuideActivity;

import java.util.Map;

/**
 * Shows the fragment {@link UrlMap} maps the nx URL's host to (e.g. {@code nx://attendees}, {@code nx://contacts}),
 * with the URL's query and the intent's extras as its arguments, for the hosts the manifest gives this screen.
 */
public class UrlFragmentActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();
        Class<? extends Fragment> fragmentClass = getIntent().getData() == null ? null
                : UrlMap.getInstance().fragmentMappings.get(getIntent().getData().getHost());
        if (savedInstanceState != null || fragmentClass == null) {
            return;
        }
        Bundle args = new Bundle();
        for (Map.Entry<String, String> parameter : NavigatorUrl.parseQueryParameters(getIntent().getDataString()).entrySet()) {
            args.putString(parameter.getKey(), parameter.getValue());
        }
        if (getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass.getName());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
