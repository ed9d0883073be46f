package com.pelnenix.util;

/**
 * Collection helpers.
 */
public final class CollectionUtility {

    private CollectionUtility() {
    }

    /**
     * A test on one element of a collection.
     */
    public interface Predicate<T> {
        boolean apply(T item);
    }
}
