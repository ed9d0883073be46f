package com.pelnenix.bearing.client.eventguide.guide.util

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.util.getEventSharedPreferences

/**
 * Builds pages of items that favour items not shown before.
 * The ids of shown items are kept in the event SharedPreferences, keyed by the item class name;
 * previously shown items only fill a page once the unseen ones run out.
 */
object ItemsRandomizer {

    interface Identifiable {
        val id: String
    }

    /**
     * Generate a randomized order of [items] modifying the input items.
     *
     * The [size] number of items will be taken into the new randomized page
     * of results. If the value is greater then the number of items, the returned result will
     * have shuffled all items.
     *
     * If [sort] is true, then the page will be sorted by the items' natural order
     */
    fun <T> randomize(
            items: MutableList<T>,
            size: Int,
            sort: Boolean
    ): List<T> where T : Identifiable, T : Comparable<T> {
        // An empty list is returned as is, and the preferences are not read or written.
        if (items.isEmpty()) return items
        val context = ApplicationDelegate.getContext()
        val sharedPreferences = context.getEventSharedPreferences()
        // The key is the runtime class name of the first item, so every list of that class shares
        // one history.
        val adapterName = items[0]::class.java.simpleName

        // Retrieve the saved Ids
        var savedIds = sharedPreferences.getStringSet(adapterName, null)
        if (savedIds == null) {
            savedIds = mutableSetOf()
        }

        // Shuffle previously shown items, if any
        val existingIds = items.filter { it.id in savedIds }
        val shuffledExistingItems = existingIds.shuffled()

        // Then remove them from items, they only fill the page after the unseen ones
        items.removeAll(shuffledExistingItems)

        // Randomize the order of the unseen items
        items.shuffle()

        // Get the new ordered page results
        val newItemsPage: MutableList<T> = mutableListOf()

        // Keep track of whether previously shown items had to be used
        var hasExceededOldItems = false

        // Build up the set of saved ids for this page
        val newPageIds = mutableSetOf<String>()

        // Unseen items first, then previously shown ones
        for (index in 0 until size) {
            // If there is an unseen item
            if (index < items.size) {
                newItemsPage.add(items[index])
                newPageIds.add(items[index].id)
            }
            // Otherwise there are no more unseen items, so use the previously shown ones
            else if (index - items.size < shuffledExistingItems.size) {
                newItemsPage.add(shuffledExistingItems[index - items.size])
                newPageIds.add(shuffledExistingItems[index - items.size].id)
                // The unseen items have run out, so the saved ids start over
                hasExceededOldItems = true
            }
        }

        // Once seen items are needed, the history is restarted with only this page's ids, so the
        // next call treats every other item as unseen.
        if (hasExceededOldItems) {
            // Reset the set of saved ids
            savedIds.clear()
        }

        // Add the ids shown on this page
        savedIds.addAll(newPageIds)

        with(sharedPreferences.edit()) {
            putStringSet(adapterName, savedIds)
            // apply writes asynchronously, and the in-memory preferences change at once.
            apply()
        }
        // Return the new page of items, sorted if the caller asks
        if (sort) {
            // Sorting uses T's compareTo. Without it, unseen items stay ahead of seen ones.
            newItemsPage.sort()
        }
        return newItemsPage
    }
}
