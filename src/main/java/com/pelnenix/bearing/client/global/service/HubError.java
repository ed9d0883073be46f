/*
 * Carries the details of a failed hub request: a status code whose display text comes from string
 * resources, the hub's own error message, response headers and an exception. fromException turns
 * any throwable into a generic-error instance that carries the throwable's message.
 */
package com.pelnenix.bearing.client.global.service;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

/**
 * A class for parsing errors that correspond to App Hub responses.
 * For handling other errors or protocol exceptions also a generic exception
 * is included.
 *
 */
public class HubError {

	/**
	 * Enumerated status codes from the App Hub.
	 */
	public enum HubErrorCode {
		/**
		 * Each constant's display text is looked up once, when the enum class is first
		 * initialized, so the application context must exist by then and the stored text does not
		 * follow later resource or locale changes.
		 */
		DEVICE_OFFLINE(ApplicationDelegate.getContext().getString(R.string.compass_hub_handler_message_device_is_offline)),
		UNAUTHORIZED_REQUEST(ApplicationDelegate.getContext().getString(R.string.compass_hub_handler_message_access_denied)),
		ERROR_PROCESSING_ITEM(ApplicationDelegate.getContext().getString(R.string.compass_hub_handler_message_error_processing)),
		ITEM_NOT_FOUND(ApplicationDelegate.getContext().getString(R.string.compass_hub_handler_message_item_not_found)),
		CONNECT_EXCEPTION(ApplicationDelegate.getContext().getString(R.string.compass_hub_handler_message_could_not_connect)),
		NOT_MODIFIED(ApplicationDelegate.getContext().getString(R.string.compass_hub_handler_message_content_not_modified)),
		GENERIC_EXCEPTION(ApplicationDelegate.getContext().getString(R.string.universal_server_request_error)),
		IMAGE_UPLOAD_TIMEOUT(ApplicationDelegate.getContext().getString(R.string.compass_hub_handler_message_image_upload_failed)),
		/**
		 * GATEWAY_TIMEOUT shares the connect-failure text and NETWORK_REQUEST_TIMEOUT shares the
		 * generic text, so getMessage cannot tell them apart from CONNECT_EXCEPTION and
		 * GENERIC_EXCEPTION; compare the codes instead.
		 */
		GATEWAY_TIMEOUT(ApplicationDelegate.getContext().getString(R.string.compass_hub_handler_message_could_not_connect)),
	    NETWORK_REQUEST_TIMEOUT(ApplicationDelegate.getContext().getString(R.string.universal_server_request_error));

		private String messageToDisplay;

		HubErrorCode(String message)
		{
			this.messageToDisplay = message;
		}

		public String getMessageString() {
			return messageToDisplay;
		}
	}

	private String hubErrorMessage;
	private HubErrorCode statusCode;
	private HttpHeaders headers;
	private Exception exception;

	public HubError() {}

	public void setHeaders(HttpHeaders headers) {
		this.headers = headers;
	}

	public HubErrorCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(HubErrorCode statusCode) {
		this.statusCode = statusCode;
	}

	public String getHubErrorMessage() {
		return hubErrorMessage;
	}

	public void setHubErrorMessage(String hubErrorMessage) {
		this.hubErrorMessage = hubErrorMessage;
	}

	public String getMessage() {
		// Returns null until a status code is set; otherwise the code's resource text, regardless
		// of hubErrorMessage.
		return this.statusCode != null ? this.statusCode.getMessageString() : null;
	}

	public void setException(Exception e)
	{
		this.exception = e;
	}

	public Exception getException()
	{
		return this.exception;
	}

	@Override
	public String toString() {
		// Shows the enum constant name and its display text, not the hub's own message.
		return String.format("Status Code = %s, Error Message = %s", this.statusCode, this.getMessage());
	}

	/**
	 * Builds a GENERIC_EXCEPTION error with a new HttpHeaders; the throwable's message may be
	 * null, and the throwable is not passed to setException, so getException returns null.
	 */
	public static HubError fromException(Throwable t) {
		HubError error = new HubError();
		error.setStatusCode(HubErrorCode.GENERIC_EXCEPTION);
		error.setHubErrorMessage(t.getMessage());
		error.setHeaders(new HttpHeaders());
		return error;
	}
}
