package com.pelnenix.bearing.client.eventguide.schedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an external (core) appointment's form or detail page of the online event guide in a WebView.
 * <p>
 * Started by {@code EditScheduleItemIntentBuilder} (create / edit: extra {@code directive} = "external_form",
 * optional {@code oid} of the schedule item being edited and {@code startDateTime} in ms) and by
 * {@code AppointmentDetailIntentBuilder} (detail: {@code directive} = "external_view_form", {@code oid},
 * {@code title}). Both pass the event as {@code com.pelnenix.activeEvent}.
 * <p>
 * The page is {@code <oeg>/events/<event oid>/schedule_items[/<oid>]?directive=<directive>[&startDateTime=<ms>]},
 * loaded with the user's {@code Access-Token} header as the app's other requests send it. When the page
 * navigates to an internal {@code nx://} URL (the form is done) the screen closes with {@link Activity#RESULT_OK}.
 */
public class ExternalAppointmentWebViewActivity extends BaseToolbarActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DIRECTIVE = "directive";
    public static final String EXTRA_OID = "oid";
    public static final String EXTRA_START_DATE_TIME = "startDateTime";
    public static final String EXTRA_ACTIVE_EVENT = "com.pelnenix.activeEvent";

    public static final String DIRECTIVE_EXTERNAL_FORM = "external_form";
    public static final String DIRECTIVE_EXTERNAL_VIEW_FORM = "external_view_form";

    private static final String SCHEDULE_ITEMS_PATH = "schedule_items";
    private static final String ACCESS_TOKEN_HEADER = "Access-Token";
    private static final String INTERNAL_SCHEME = "nx";

    private WebView webView;
    private View progressIndicator;

    @Override
    protected int specifyContentViewId() {
        return R.layout.external_appointment_web_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        progressIndicator = findViewById(R.id.progress_indicator);
        webView = findViewById(R.id.web_view);
        configureWebView(webView);

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        if (savedInstanceState == null || webView.getUrl() == null) {
            loadPage();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(@NonNull WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl() == null ? null : request.getUrl().toString());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLoading(false);
            }
        });
    }

    /** @return true when the app handles the URL instead of the WebView */
    private boolean handleUrl(@Nullable String url) {
        if (url != null && url.startsWith(INTERNAL_SCHEME + "://")) {
            // The online guide hands control back to the app: the form was saved / closed
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    private void loadPage() {
        String url = buildUrl();
        if (TextUtils.isEmpty(url)) {
            // no event to show the appointment of
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        setLoading(true);
        webView.loadUrl(url, buildHeaders());
    }

    /**
     * @return the online guide's page of the appointment form / detail, or "" without an event
     */
    @NonNull
    String buildUrl() {
        String eventOid = getEventOid();
        if (TextUtils.isEmpty(eventOid)) {
            return "";
        }
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ONLINE_EVENT_GUIDE, eventOid)
                .appendPath(SCHEDULE_ITEMS_PATH);
        String oid = getIntent().getStringExtra(EXTRA_OID);
        if (!TextUtils.isEmpty(oid)) {
            builder.appendPath(oid);
        }
        String directive = getIntent().getStringExtra(EXTRA_DIRECTIVE);
        builder.appendQueryParameter(EXTRA_DIRECTIVE,
                TextUtils.isEmpty(directive) ? DIRECTIVE_EXTERNAL_FORM : directive);
        if (getIntent().hasExtra(EXTRA_START_DATE_TIME)) {
            builder.appendQueryParameter(EXTRA_START_DATE_TIME,
                    String.valueOf(getIntent().getLongExtra(EXTRA_START_DATE_TIME, 0L)));
        }
        return builder.toString();
    }

    @Nullable
    private String getEventOid() {
        Event event = getIntent().getParcelableExtra(EXTRA_ACTIVE_EVENT);
        if (event != null && !TextUtils.isEmpty(event.getOid())) {
            return event.getOid();
        }
        return Event.getSelectedEventOid();
    }

    @NonNull
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        String accessToken = User.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put(ACCESS_TOKEN_HEADER, accessToken);
        }
        return headers;
    }

    private void setLoading(boolean loading) {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(new WebViewClient());
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
