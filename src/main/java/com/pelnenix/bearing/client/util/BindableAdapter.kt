/*
 * Lets binding adapters push item lists and changed positions into RecyclerView adapters.
 */
package com.pelnenix.bearing.client.util

interface BindableAdapter<T> {
	fun setData(data: List<T>)
	fun notifyItemsChanged(positions: Set<Int>)
}
