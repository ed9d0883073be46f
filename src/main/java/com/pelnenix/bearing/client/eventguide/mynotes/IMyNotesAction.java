/*
 * Declares two callbacks: start a login, and confirm deleting an item.
 */
package com.pelnenix.bearing.client.eventguide.mynotes;

import com.pelnenix.bearing.client.model.CompassItem;

public interface IMyNotesAction {
    void login();
    void showDeleteConfirmationDialog(CompassItem item, int position);
}
