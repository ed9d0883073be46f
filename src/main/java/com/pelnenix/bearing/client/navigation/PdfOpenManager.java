/*
 * Opens a PDF asset by looking for its file under the event asset directory and, when that file is
 * missing or empty, fetching it over HTTP and saving it there. Callers subclass it and call
 * open(). The result comes back through onAssetReady with an absolute path, or through
 * onAssetNotPDF when the relative path lacks a .pdf suffix or the response content type is not
 * accepted. A progress dialog shown during the download can be canceled. Canceling sets a shared
 * flag that silences both callbacks from then on, but it does not stop the request.
 */
package com.pelnenix.bearing.client.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages downloading from a PDF url.
 */
public abstract class PdfOpenManager
{
    private static final String TAG = PdfOpenManager.class.getSimpleName();

    private final boolean DEBUG = false;

    /**
     * Remote address given to the HTTP client; it is used only for the download and the error log.
     */
    private final String url;
    /**
     * Path relative to the event asset directory; it decides where the file is cached and, by its
     * suffix, whether the asset counts as a PDF.
     */
    private final String relativePath;

    /**
     * Set only when downloadAsset receives a FragmentActivity; the null checks before each dismiss
     * cover the other contexts.
     */
    private ThemedProgressDialogFragment progressDialogFragment;
    /**
     * Set by canceling the dialog and never cleared here, so after one cancel this instance
     * suppresses every later callback.
     */
    private final AtomicBoolean canceled = new AtomicBoolean();

    public PdfOpenManager(@NonNull Asset asset) {
        this.url = asset.getAssetUrl();
        this.relativePath = asset.getAssetPath();
    }

    /**
     * The relative path comes from a ListLoadable built on the URL rather than from an Asset.
     */
    public PdfOpenManager(@NonNull String url) {
        this.url = url;
        this.relativePath = new ListLoadable(url).getAssetPath();
    }

    /**
     * Calls onAssetReady directly only when the file is already cached. When a download starts,
     * downloadAsset returns false and the result arrives later through the HTTP callback instead,
     * so this line is not reached on that path.
     */
    public void open(@NonNull Context context) {

        if(downloadAsset(context)) {
            // Must match the path built in downloadAsset, since that is where an earlier download
            // saved the file.
            String assetDownloadPath = String.format("%s/%s", FileManager.getEventAssetAbsolutePath(), this.relativePath);
            if (!canceled.get()) {
                onAssetReady(assetDownloadPath);
            }
        }

    }

    /**
     * Returns true only when a non-empty file already sits at the cache path. Every other outcome
     * returns false: an empty relative path, a non-PDF suffix, or a download that was started and
     * whose result comes later through the callbacks.
     */
    protected boolean downloadAsset(@NonNull final Context context) {
        if (TextUtils.isEmpty(this.relativePath)) {
            CCLogger.error(TAG, "downloadAsset", "cannot download event without asset path.");
            return false;
        }

        final String assetDownloadPath = String.format("%s/%s", FileManager.getEventAssetAbsolutePath(), this.relativePath);
        File file = new File(assetDownloadPath);

        // A zero-length file counts as missing and is fetched again.
        if(file.exists() && file.length()>0)
            return true;

        // The dialog needs a support FragmentManager; with any other Context no dialog is shown
        // and no cancel is possible.
        if(context instanceof FragmentActivity) {
            progressDialogFragment = new ThemedProgressDialogFragment();

            progressDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Only the callbacks are suppressed; the request keeps running and a PDF
                    // response is still written to disk.
                    canceled.set(true);
                }
            });

            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            progressDialogFragment.setTitle(context.getString(R.string.dialog_downloading));
            progressDialogFragment.show(fm, "progress_indicator");
        }

        // The suffix is checked after the dialog is shown, so the dialog is dismissed again below.
        // The check is case-sensitive, so a path ending in ".PDF" is rejected.
        if(!this.relativePath.endsWith(".pdf")) {
            if (!canceled.get()) {
                onAssetNotPDF();
            }
            if(progressDialogFragment!=null)progressDialogFragment.dismissAllowingStateLoss();
            return false;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/pdf");

        // The request runs asynchronously, so on this path the callback methods below report the
        // outcome and dismiss the dialog.
        CompassHttpClient.getInstance().getFileAsync(this.url, headers, new HttpClientResultCallback<byte[]>()
        {
            @Override
            public void didStartRequest()
            {
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, byte[] object)
            {


                // The status code is not consulted; the content type alone decides whether the
                // bytes are saved.
                if (isContentTypePDF(headers)) {
                    // Written before onAssetReady so the path handed over already holds the data.
                    FilesystemUtil.saveDataToFile(object,assetDownloadPath);
                    if (!canceled.get()) {
                        onAssetReady(assetDownloadPath);
                    }
                } else {
                    if (!canceled.get()) {
                        onAssetNotPDF();
                    }
                }

                if(progressDialogFragment!=null)progressDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void didFinishWithError(HubError e)
            {
                // Uses the Context passed to downloadAsset; canceling the dialog does not suppress
                // this message.
                String message = context.getString(R.string.file_download_failure);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                CCLogger.error(TAG, "downloadAsset", String.format("HttpClientResultCallback.didFinishWithError: Error occurred in downloading url = %s, Error message = %s", url, e.getHubErrorMessage()), new Exception(e.toString()));
                if(progressDialogFragment!=null)progressDialogFragment.dismissAllowingStateLoss();
            }
        });

        return false;
    }

    /**
     * Looks only at the first Content-Type value and matches case-insensitively by substring, so
     * "Application/PDF; charset=binary" passes; application/octet-stream is accepted too, and a
     * missing header gives false.
     */
    private boolean isContentTypePDF(HttpHeaders headers) {
        List<String> values = headers.get("Content-Type");
        if (values != null) {
            String value = values.get(0);
            if(value != null && (value.toLowerCase(Locale.ROOT).contains("application/pdf") || value.toLowerCase(Locale.ROOT).contains("application/octet-stream"))){
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the asset is available locally
     *
     * @param localPath Absolute file system path of the file
     */
    public abstract void onAssetReady(String localPath);

    /**
     * Called when the relative path lacks the .pdf suffix or the response type is neither PDF nor
     * octet-stream, unless the dialog was canceled.
     */
    public abstract void onAssetNotPDF();

}
