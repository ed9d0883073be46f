/*
 * Keeps a running count per key and renders the counts as text, using EntityMetadata display names
 * for each key. The default map keeps keys in insertion order, so the output follows the order in
 * which keys were first counted.
 */
package com.pelnenix.util;

import com.pelnenix.bearing.client.model.EntityMetadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility class for keeping a map of item counts by key.
 */
public class ItemTally {

    private Map<String, Integer> tally;

    public ItemTally() {
        tally = new LinkedHashMap<>();
    }

    public ItemTally(Map<String, Integer> tally) {
        // Uses the given map itself, so increments write into the caller's map.
        this.tally = tally;
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, int count) {
        // Example: increment("a"), increment("a"), then increment("a", 3) gives a count of 5.
        // Negative counts are added as they are.
        if (tally.containsKey(key)) {
            tally.put(key, tally.get(key) + count);
        } else {
            tally.put(key, count);
        }
    }

    /**
     * Returns a properly formatted string representing the tally.
     *
     * e.g., "1 Speaker 2 Activities".
     */
    public String formatTally() {
        StringBuilder sb = new StringBuilder("");
        formatTally(sb);
        return sb.toString();
    }

    @Override public String toString() {
        return formatTally();
    }

    /**
     * Formats the tally into the passed string builder instance.
     */
    public void formatTally(StringBuilder sb) {
        for (String tableName : tally.keySet()) {
            int count = tally.get(tableName);

            String formattedString;
            // Only a count of exactly one uses the singular name; zero and larger counts use the
            // plural.
            if (count == 1) {
                formattedString = EntityMetadata.singularDisplayNameForTableName(tableName);
            } else {
                formattedString = EntityMetadata.pluralDisplayNameForTableName(tableName);
            }

            // Keys with no display name are skipped entirely.
            if (null != formattedString) {
                // A space is also added before the first entry when the builder already holds
                // text.
                if (sb.length() > 0) {
                    sb.append(" ");
                }

                sb.append(String.format("%d %s", count, formattedString));
            }
        }
    }
}
