package com.pelnenix.bearing.client.eventguide.mynotes.model;

import com.pelnenix.bearing.client.model.CompassItem;

/**
 * A simple class that wraps an underlying CompassItem with some decorative information
 */

public class MyNote {

    // The CompassItem that this class is decorating
    private CompassItem item;

    // A decoration of the note for informational purposes in other
    // areas. It's recommended that this field be set elsewhere and
    // not calculated each time it's used
    private String name;

    /**
     * Create a new MyNotes object with the given CompassItem and name
     * @param item The CompassItem to create this MyNote object with
     * @param name The String name for the item represented by this MyNote
     */
    public MyNote(CompassItem item, String name) {
        // Neither value is checked here. A null name is turned into an empty string by getName.
        this.item = item;
        this.name = name;
    }

    // Accessors

    /**
     * Get the underlying CompassItem object represented by this MyNote object
     * @return The CompassItem instance wrapped by this MyNotes instance
     */
    public CompassItem getCompassItem() { return item; }

    /**
     * The name of the item that this 'Note' (CompassItem) is attached to
     * If the name hasn't been set, return an empty String as a safety precaution
     * @return The name of the object wrapped by this MyNote instance
     */
    public String getName() {
        // Callers such as the email body append the name directly, and appending a null String
        // would write the text "null".
        if (name == null) {
            return "";
        }

        return name;
    }

}
