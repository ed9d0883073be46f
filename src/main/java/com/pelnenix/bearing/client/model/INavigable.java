package com.pelnenix.bearing.client.model;

/**
 * Provides methods that a searchable model should implement so it can be navigated to in the
 * front-end.
 */
public interface INavigable {
    /**
     * @return The partial URL used to reference resources which should be accessed when
     *         navigating to the implicated model.
     */
    String getUrl();
}
