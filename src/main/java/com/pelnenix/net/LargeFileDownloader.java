/*
 * Downloads a remote file into a local path and resumes from the bytes already on disk. The local
 * file length becomes a Range request, and a 200 reply to such a request discards the partial file
 * and starts over. Bytes are copied in 16 KB chunks until end of stream or until the shared stop
 * flag is set. Progress, errors and completion go to a weakly held ILongRunningProcessDelegate,
 * and downloadFile returns the local path on success or null on failure or stop.
 */
package com.pelnenix.net;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.exception.DownloadException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

@Instrumented
public class LargeFileDownloader {
    private static final String TAG = LargeFileDownloader.class.getSimpleName();
    /**
     * Remote URL after initRemotePath has added a scheme where needed.
     */
    protected String _pathRemote = null;
    /**
     * Target file path; it doubles as the resume point, since whatever already exists there is
     * kept and appended to.
     */
    protected String _pathLocal = null;

    /**
     * Shared with whoever passed it in, so one flag can cancel several downloaders; stop sets it.
     */
    protected AtomicBoolean _stop;


    /**
     * Weak so the downloader never keeps the delegate alive; callbacks are skipped once the
     * delegate has been collected.
     */
    protected WeakReference<ILongRunningProcessDelegate> _delegate = null;

    public LargeFileDownloader(String pathDownload, String pathTmp, AtomicBoolean stop) {
        initRemotePath(pathDownload);
        _pathLocal = pathTmp;
        _stop = stop;
    }

    public void setDelegate(ILongRunningProcessDelegate delegate) {

        _delegate = new WeakReference<ILongRunningProcessDelegate>(delegate);
    }

    public ILongRunningProcessDelegate getDelegate() {
        if (null == _delegate) {
            return null;
        }
        return _delegate.get();
    }

    public String getPathLocal() {
        return _pathLocal;
    }

    public LargeFileDownloader(String pathDownload, String pathTmp) {
        this(pathDownload, pathTmp, new AtomicBoolean());
    }

    private void initRemotePath(String forwardPath) {
        if (StringUtility.startsWithIgnoreCase(forwardPath, "www.")) {
            _pathRemote = "http://" + forwardPath;
        } else {
            _pathRemote = forwardPath;
        }
    }


    protected FileOutputStream getOutputStream(File outputFile) throws IOException {
        if (null == outputFile) {
            return null;
        }
        // The directory check uses _pathLocal, the same path downloadFile uses to build
        // outputFile.
        if (!FileManager.getInstance().ensureDirectoryExistsForFile(_pathLocal)) {
            CCLogger.warn(getClass(),
                    "getOutputStream",
                    "failed to generate directory for " + _pathLocal);
            return null;
        }

        FileOutputStream output = null;
        boolean createFileSuccess;
        // A missing file is created and written from the start, while an existing one is opened in
        // append mode so resumed bytes follow the partial data. A failed createNewFile is only
        // logged, and opening the stream is still attempted.
        if (!outputFile.exists()) {
            createFileSuccess = outputFile.createNewFile();
            if (!createFileSuccess) {
                CCLogger.error("LargeFileDownloader: create file failed");
            }
            output = new FileOutputStream(outputFile);
        } else {
            output = new FileOutputStream(outputFile, true);
        }
        return output;
    }

    public String downloadFile() { //return the local path of the downloaded file
        if (null == _pathLocal) { return null; }

        InputStream input = null;
        OutputStream output = null;
        URLConnection connection = null;

        File outputFile = new File(_pathLocal);
        // Length of any partial file, or 0 when none exists; it sets both the Range start and the
        // starting byte count.
        long fileLengthBytes = outputFile.length();
        byte data[] = new byte[1024 * 16]; //16kb buffer


        // Filled from the response's content length, which is -1 when the server sends none.
        int fileLength = 0;
        // Counts bytes on disk rather than bytes in this response, so progress after a resume
        // includes the earlier part.
        long total = fileLengthBytes;
        int count = 0;
        try {
            FileOutputStream outputFileStream = null;
            connection = getConnection(_pathRemote, fileLengthBytes);

            // input stream to read file - with 8k buffer
            fileLength = connection.getContentLength();
            input = new BufferedInputStream(connection.getInputStream());
            // A 200 answer to a Range request means the server sent the whole file, so the partial
            // copy is deleted, or the full body would be appended after it. If the delete fails,
            // the download returns null.
            if (fileLengthBytes > 0 && connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                // server sent the full body, so start the local file over
                if (!outputFile.delete()) {
                    CCLogger.warn(TAG, "downloadFile", "failed to reset partial file " + _pathLocal);
                    return null;
                }
                total = 0;
            }
            try {
                outputFileStream = getOutputStream(outputFile);
            } catch (IOException e) {
                CCLogger.error(TAG, "downloadFile", String.format("encountered error in writing file to disk. file = %s. remote url = %s, Error message = %s", outputFile, _pathRemote, e.getMessage()), e);
                updatedDelegateWithError(e);
            }
            // Null here covers both the IOException above and getOutputStream refusing because the
            // directory could not be made.
            if (null == outputFileStream) {
                return null;
            }

            // Output stream  with 16k buffer
            output = new BufferedOutputStream(outputFileStream, 1024 * 16);

            // The stop flag is checked before each read, so a stop takes effect within one 16 KB
            // chunk. Progress is reported before each chunk is counted, so every value lags one
            // chunk behind.
            while (!isStopped() && (count = input.read(data)) != -1) {
                //this will be useful to display download percentage
                //might be -1: server did not report the length
                updatedDelegateWithPercentComplete(total, fileLength);

                // writing data to file
                try {
                    output.write(data, 0, count);
                } catch (Exception e) {
                    CCLogger.error(TAG, "downloadFile", String.format("encountered error in writing file to disk. file = %s. remote url = %s, Error message = %s", outputFile, _pathRemote, e.getMessage()), e);
                    updatedDelegateWithError(e);
                    // A write failure ends the download with null; the finally block still closes
                    // the streams and disconnects.
                    return null;
                }

                total += count;
            }

            // A stop leaves the partial file in place, so a later download to the same path
            // resumes from it.
            if (isStopped()) {
                CCLogger.warn(TAG, "downloadFile", "stop was called on download");
                if (null != getDelegate()) {
                    getDelegate().processDidError("download stopped", null);
                }
                return null;
            }

            // flushing output: data gets written at this point, then closing streams
            try {
                output.flush();
                output.close();
            } catch (IOException e) {
                throw e;
            }
            // Clearing output stops the finally block from closing it a second time.
            output = null;
        } catch (IOException e) {
            CCLogger.error(TAG, "downloadFile", String.format("encountered error downloading file = %s. remote url = %s, Error message = %s", outputFile, _pathRemote, e.getMessage()), e);
            // The delegate receives the failure wrapped in a DownloadException.
            updatedDelegateWithError(new DownloadException(e.getLocalizedMessage(), e));
            return null;
        } finally {
            if (null != output) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) { }
            }
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) { }
            }
            // Disconnect applies only to HTTP connections.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        // Completion is reported before the byte check, so a download that ends with no bytes on
        // disk still calls processDidComplete but returns null.
        updatedDelegateWithProcessComplete();

        return (total > 0 ? _pathLocal : null);
    }

    protected URLConnection getConnection(@NonNull String url, long bytesRead) throws IOException {
        URL sourceUrl = new URL(url);

        // Opened through the New Relic wrapper so the request is instrumented; the cast requires
        // the URL to yield an HttpURLConnection.
        HttpURLConnection con = (HttpURLConnection) URLConnectionInstrumentation.openConnection(sourceUrl.openConnection());
        // Both connecting and each read are limited to 15 seconds.
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);

        con.setRequestProperty("User-Agent", WebServiceClientHelper.getInstance().userAgent());
        con.setRequestProperty("PelneNix-Release", HttpHeaders.PELNENIX_RELEASE_VALUE);
        String udid = WebServiceClientHelper.getInstance().getDeviceUdid();
        if (null != udid) {
            con.setRequestProperty("Udid", udid);
        }
        con.setRequestMethod("GET");

        //add range support
        if (bytesRead > 0) {
            // Asks for the rest of the file, for example "bytes=2048-" when 2048 bytes are already
            // on disk; a server that honors it answers 206.
            con.setRequestProperty("Range", "bytes=" + bytesRead + "-");
        }
        con.connect();
        return con;
    }

    protected void updatedDelegateWithPercentComplete(long total, int fileLength) {
        // publishing the progress....
        if (null == _delegate) {
            return;
        }

        // Example: 4096 of 16384 bytes gives 0.25 and reports 25. This overload checks only that a
        // reference was set, while the int overload below skips a collected delegate.
        float progress = (float) total / fileLength;
        int percentComplete = (int) (progress * 100f);

        updatedDelegateWithPercentComplete(percentComplete);
    }

    protected void updatedDelegateWithPercentComplete(int percentComplete) {
        if (null == getDelegate()) {
            return;
        }

        getDelegate().processDidUpdateToPercentComplete(percentComplete);
    }

    protected void updatedDelegateWithProcessComplete() {
        if (null == getDelegate()) {
            return;
        }

        // The downloader itself is passed as the result, so the delegate can read getPathLocal.
        getDelegate().processDidComplete(this);
    }

    protected void updatedDelegateWithError(Exception exception) {
        if (null == getDelegate()) {
            return;
        }

        // A null exception is reported with a fixed message.
        getDelegate().processDidError((null != exception ? exception.getLocalizedMessage() : "Exception downloading file"), exception);
    }

    public boolean isStopped() {
        return _stop.get();
    }

    public void stop() {
        _stop.set(true);
    }
}
