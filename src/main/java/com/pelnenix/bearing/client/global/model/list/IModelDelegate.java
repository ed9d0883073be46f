/*
 * Receives a model's load start, finish and cancel notifications.
 */
package com.pelnenix.bearing.client.global.model.list;

public interface IModelDelegate
{
    void modelDidStartLoad(IModel model);

    void modelDidFinishLoad(IModel model);

    void modelDidCancelLoad(IModel model);
}
