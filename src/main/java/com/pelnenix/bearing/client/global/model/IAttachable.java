package com.pelnenix.bearing.client.global.model;

/**
 * Denotes an object, such as an Adapter, which needs to be notified when it is
 * attached and detached.
 */

public interface IAttachable
{
	/**
	 * Called when the object is attached; onDetach is the matching notification.
	 */
	void onAttach();
	void onDetach();
}
