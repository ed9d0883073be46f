package com.pelnenix.bearing.client.global.model.list;

/**
 * The basic way to think of a Model is it's a data source that could load data
 * from any source
 *
 */

public interface IModel
{
    /**
     * Returns whether or not this model has loaded any items yet
     */
    boolean isEmpty();

    /**
     * Adds a delegate to receive callbacks of model state changes.
     */
    void addDelegate(IModelDelegate delegate);
}
