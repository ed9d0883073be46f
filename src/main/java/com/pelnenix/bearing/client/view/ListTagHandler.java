/*
 * Turns HTML list markup into plain-text lists for Html.fromHtml. overrideTags renames the ul, ol
 * and li tags so that Html passes them to handleTag as unknown tags. handleTag then writes a tab
 * and either a bullet or a number for each item. The list mode and counter are instance state
 * shared across calls, so one instance should serve one parse.
 */
package com.pelnenix.bearing.client.view;

import android.text.Editable;
import android.text.Html;

import androidx.annotation.Nullable;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags rewritten by {@link #overrideTags(String)} as
 * tab-indented bullet or numbered lines.
 */
public class ListTagHandler implements Html.TagHandler {

	enum Mode {
		CLOSED,
		UNORDERED,
		ORDERED;
	}
	/**
	 * Number for the next ordered item; returns to 1 whenever a list closes.
	 */
	int index = 1;
	Mode mode = Mode.CLOSED;

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {

		boolean isListTag = false;
		if ("ul_force_custom".equals(tag)) {
			isListTag = true;
			mode = Mode.UNORDERED;
		} else if ("ol_force_custom".equals(tag)) {
			isListTag = true;
			mode = Mode.ORDERED;
		}

		// end of a list - reset index and mode
		if (!opening && isListTag) {
			// Only a closing list tag resets the counter and mode; an opening one just sets the
			// mode.
			index = 1;
			mode = Mode.CLOSED;
			// drop a trailing space, then end the list with a newline
			final int offset = output.length();
			if (offset > 0) {
				final char ch = output.charAt(offset - 1);
				if (ch == ' ')
					output.delete(offset - 1, offset);
			}
			output.append('\n');
		}

		else if (opening && "li_force_custom".equals(tag)) {
			int len = output.length();
			if (len > 0) {
				final char ch = output.charAt(len - 1);
				if (ch == ' ')
					output.delete(len - 1, len);
				// ch is read before the space is dropped, so a trailing space still leads to a
				// newline.
				if ('\n' != ch)
					output.append('\n');
			}
			output.append("\t");
			
			switch (mode) {
			case UNORDERED:
				output.append("\u2022").append(" ");
				break;
			case ORDERED:
				// Three ordered items give "\t1. ", "\t2. ", "\t3. ".
				output.append(String.valueOf(index)).append(". ");
				index++;
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Only the tag prefix is replaced, so attributes survive: "<ul class=x>" becomes
	 * "<ul_force_custom class=x>". Null in gives null out.
	 */
	public static String overrideTags(@Nullable String inSummary) {
		if (inSummary == null) {
			return null;
		}
		String out = inSummary;
		out = out.replace("<ul", "<ul_force_custom");
		out = out.replace("</ul>", "</ul_force_custom>");
		out = out.replace("<ol", "<ol_force_custom");
		out = out.replace("</ol>", "</ol_force_custom>");
		out = out.replace("<li", "<li_force_custom");
		out = out.replace("</li>", "</li_force_custom>");
		return out;
	}


}
