/*
 * Supplies a JSON payload for syncing and takes the response data after a successful sync.
 */
package com.pelnenix.bearing.client.model;

import org.json.JSONObject;

public interface IUpSyncable {
    JSONObject getSyncable();
    void onSyncSuccess(Object responseData);
}
