/*
 * Base for grid cell view models, where each subclass reports how many columns and rows it spans.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

abstract class GridCellViewModel {
    abstract fun getColumnSpan(): Int
    abstract fun getRowSpan(): Int
}
