/*
 * Receives start, finish and failure notifications for a loadable's load.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

public interface LoadableListener {
	public void didStartLoading(ILoadable loadable);
	public void didFinishLoading(ILoadable loadable);
	public void didFailLoading(ILoadable loadable);
}
