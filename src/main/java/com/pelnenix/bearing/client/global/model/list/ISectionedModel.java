package com.pelnenix.bearing.client.global.model.list;

/**
* Model which can provide a section header string corresponding to an item
* index.
*
*/
public interface ISectionedModel extends IModel
{
    /**
     * Should return a unique string for each Section
     *
     * @param position the position of the Item in the List which appears directly below this header
     */
    String getHeaderStringForPosition(int position);
}
