package com.pelnenix.bearing.client.eventguide.mynotes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * A Helper class for sharing notesfrom the MyNotes Module
 */

public class NotesSharingHelper {

    /**
     * Get an Intent for the device's sharing system with the recipient, subject and body
     * filled out with the given Event's Name and formatted list of notes
     * @param event The event for which notes are being shared
     * @param notes A list of MyNote objects that make up the user's notes
     * @return A chooser Intent for sending the notes by e-mail
     */
    public Intent getSharingIntent(Event event, List<MyNote> notes) {
        // SENDTO with a mailto URI limits the chooser to mail apps. The recipient is left empty
        // for the user to fill in.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));

        String emailSubject = getEmailSubject(event);
        // The body is built as HTML and then flattened to plain text. Links keep only their
        // visible text, which is why the raw URL is also written out in the header.
        String emailBody = Html.fromHtml(getEmailBody(event, notes)).toString();

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        return Intent.createChooser(emailIntent, ApplicationDelegate.getContext().getString(R.string.universal_action_chooser));
    }

    /**
     * Create the subject text for an email for the given event
     * @param event The event for which we are building an email subject
     * @return The finished String for the subject of an email for the given event
     */
    public String getEmailSubject(Event event) {
        // Returns null when there is no event.
        if (event != null) {
            Context context = ApplicationDelegate.getContext();
            return context.getString(R.string.my_notes_from_eventname, event.getName());
        } else {
            return null;
        }
    }

    /**
     * Create the HTML text for the body of an email sent out to another device
     * @param event The event for which we are creating this email
     * @param notes The list of notes that will make up the e-mail body
     * @return An HTML string including the formatted event name link and note values
     */
    public String getEmailBody(Event event, List<MyNote> notes) {
        // Returns null if either argument is null. An empty notes list yields only the header
        // paragraph.
        if (event != null && notes != null) {
            Context context = ApplicationDelegate.getContext();

            // We will build an html body suitable for an email from the
            // event and passed in notes paramter. The body will show a
            // header with the event name being a hyperlink and then
            // list the user's compass items as the body.

            // Create info for the header (event name + web url link)
            String eventName = event.getName();
            // The link does not depend on the event. Only the visible link text uses the event
            // name.
            String linkUrl = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ONLINE_EVENT_GUIDE).toString();
            String eventLink = String.format("<a href=\"%s\">%s</a>", linkUrl, eventName);

            // Create the header
            StringBuilder emailBody = new StringBuilder();
            emailBody.append("<p>");
            emailBody.append(context.getString(R.string.my_notes_have_taken_at));
            emailBody.append(" ");
            emailBody.append(eventLink);
            emailBody.append(".");
            emailBody.append("<br><br>");
            // Repeated as plain text so the address survives the flattening in getSharingIntent.
            emailBody.append(linkUrl);
            emailBody.append("</p>");

            // Now that we have the header, we can read in the notes in order to append them
            // to the list
            for (int i = 0; i < notes.size(); i++) {
                MyNote nextNote = notes.get(i);
                CompassItem nextItem = nextNote.getCompassItem();

                // Replace newlines with <br> so line breaks survive the HTML conversion
                String nextNoteBody = nextItem.getMessage().replace("\n", "<br>");

                // The time for the note either is the updated time (lastUpdated)
                // or the time it was created. Depending on whether were able to
                // find the last updated time for the note, use the corresponding
                // value
                Date lastUpdated = nextItem.getUpdatedAt();
                // Falls back to the creation time for notes that have never been updated.
                if (lastUpdated == null) {
                    lastUpdated = nextItem.getCreatedAt();
                }

                // Now that we have the most recent time that the note was updated (from above)
                // pull out the values that we can from the compass item and build a string with
                // these values
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                String formattedUpdatedTime = dateFormat.format(lastUpdated);
                // The my_notes_last_updated string must hold one %s placeholder for the formatted
                // date.
                formattedUpdatedTime = String.format(context.getString(R.string.my_notes_last_updated), formattedUpdatedTime);

                // Now that we have the updated time string finished, fetch the name of the
                // item that the note we are currently looking at is attached to
                String nextName = nextNote.getName();

                // Writing out the appropriate values for itemName, itemDescription, and the footer
                // for the note
                emailBody.append(context.getString(R.string.my_notes_export_separator));
                emailBody.append("<p>");
                emailBody.append(nextName);
                emailBody.append("<br>");
                emailBody.append(formattedUpdatedTime);
                emailBody.append("<br><br>");
                emailBody.append(nextNoteBody);
                emailBody.append("</p>");
            }

            return emailBody.toString();
        } else {
            return null;
        }
    }
}
