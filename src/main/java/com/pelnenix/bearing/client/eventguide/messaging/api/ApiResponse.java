/*
 * Turns an HttpResult into a flat outcome. A JSON result with a non-null body counts as success.
 * Any other result carries an exception built from the status code and, for an error result, its
 * error.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;

import org.json.JSONObject;

/**
 * The outcome of a messaging API request: whether it succeeded, how many results it brought, and what failed.
 */
public class ApiResponse {

    public boolean success;
    public int successCount;
    @Nullable
    public Throwable exceptions;
    @Nullable
    public JSONObject json;

    ApiResponse(HttpResult result) {
        if (result instanceof JsonHttpResult && ((JsonHttpResult) result).json != null) {
            success = true;
            json = ((JsonHttpResult) result).json;
            // successCount is 1 only when the body has a top-level results key, so a JSON reply
            // without one is a success with nothing to use. The subscribe request checks
            // successCount before parsing json.
            successCount = json.has("results") ? 1 : 0;
        } else {
            // success stays false and json stays null. For example, an ErrorHttpResult with status
            // 500 and error X gives the text "messaging request failed with status 500: X".
            exceptions = new Exception("messaging request failed with status " + result.statusCode
                    + (result instanceof ErrorHttpResult ? ": " + ((ErrorHttpResult) result).error : ""));
        }
    }
}
