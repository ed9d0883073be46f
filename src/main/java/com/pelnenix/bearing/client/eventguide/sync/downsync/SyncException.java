/*
 * Checked sync failure built from a plain message, a wrapped exception, or a HubError whose
 * message and status code form the text.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import com.pelnenix.bearing.client.global.service.HubError;

public class SyncException extends Exception {

	public SyncException(String message) {
		super(message);
	}

	public SyncException(HubError error) {
		super("HubError: "+error.getHubErrorMessage()+", statusCode="+error.getStatusCode());
	}

	public SyncException(Exception e) {
		super(e);
	}
}
