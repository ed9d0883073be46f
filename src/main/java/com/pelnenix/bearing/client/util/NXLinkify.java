/*
 * Turns an HTML description into clickable text in a TextView. setDescription first rewrites list
 * tags, then buildLinks parses the anchors with Jsoup into NXLink or InvalidLink objects.
 * getSpannable replaces each anchor's HTML with its display text, renders the HTML and attaches
 * each link object as a span over its text, in document order. Clicks come back to one listener,
 * which shows a dialog for InvalidLink, opens web and email URLs through IntentBuilder and sends
 * other URLs to in-app navigation.
 */
package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.navigation.NavigationType;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.client.view.ListTagHandler;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NXLinkify
{
    private static final String TAG = "NXLinkify";

    /**
     * App-scheme URLs become NXLink only when allowNxLinks is true. Other URLs become NXLink when
     * IntentBuilder supports them and InvalidLink otherwise. Every anchor yields exactly one entry
     * in anchor order, which getSpannable's ordered search relies on.
     */
    @NonNull
    protected static List<NXLink> buildLinks(String description, NXLink.OnClickListener onClickListener, boolean allowNxLinks)
    {
        List<NXLink> pageLinks = new ArrayList<>();
        Document document = Jsoup.parse(description);
        Elements nxLinks = document.select("a");

        for (Element nxLink : nxLinks)
        {
            String fullTag = nxLink.outerHtml();
            String url = nxLink.attr("href");

            // Wrap display text in zero-width spaces (&#8203;)
            String displayText = "\u200b" + StringEscapeUtils.unescapeHtml4(nxLink.html()) + "\u200b";
            if (NavigationType.isNXUrl(url))
            {
                if (allowNxLinks)
                {
                    pageLinks.add(new NXLink(fullTag, url, displayText, onClickListener));
                }
                else
                {
                    pageLinks.add(new InvalidLink(fullTag, url, displayText, onClickListener));
                }
            }
            else if (IntentBuilder.isSupportedURL(url))
            {
                pageLinks.add(new NXLink(fullTag, url, displayText, onClickListener));
            }
            else
            {
                pageLinks.add(new InvalidLink(fullTag, url, displayText, onClickListener));
            }
        }
        return pageLinks;
    }

    static Spannable getSpannable(List<NXLink> links, String description)
    {
        for (NXLink link : links)
        {
            // String.replace changes every occurrence, so identical anchors are all replaced on
            // the first match and later passes find nothing.
            description = description.replace(link.getOriginalText(), link.getDisplayText());
        }

        Spanned spanned = Html.fromHtml(description, null, new ListTagHandler());
        Spannable spannable;

        int offset = 0;
        String text;
        // If rendering yields null, spans are placed on the unrendered string.
        if (spanned != null)
        {
            spannable = SpannableString.valueOf(spanned);
            description = spanned.toString();
        }
        else
        {
            spannable = new SpannableString(description);
        }
        text = description;

        // Each search continues after the previous link, so repeated link texts map in order
        for (NXLink link : links)
        {
            // The display text is rendered the same way as the description so it matches the
            // rendered characters. Trace with rendered "see A and B": A is found at 4 and offset
            // becomes 5; the rest " and B" finds B at 5, so start is 10 and offset is 11.
            String linkText = Html.fromHtml(link.getDisplayText()).toString();
            int start = text.indexOf(linkText);

            // A link whose text is not found is skipped without moving offset, so later searches
            // still start after the last placed link.
            if (start > -1 && !TextUtils.isEmpty(linkText))
            {
                start += offset;
                offset = start + linkText.length();
                spannable.setSpan(link, start, offset, 33);
                text = description.substring(offset);
            }
        }

        return spannable;
    }

	/**
	 * Allows app-scheme links by default.
	 */
	public static void setDescription(String description, final TextView descTextView, final Context context)
	{
	    setDescription(description, descTextView, context, true);
	}

    public static void setDescription(String description, final TextView descTextView, final Context context, final boolean allowNxLinks)
    {
		final NXLink.OnClickListener onLinkClickListener = new NXLink.OnClickListener()
		{
			@Override
			public void onClick(NXLink link)
			{
				if (link instanceof InvalidLink)
				{
					SimpleAlertDialogBuilder.showInvalidURLDialog(context);
				}
				else
				{
                    String linkURL = link.getUrl();
                    final IntentBuilder intentBuilder = new IntentBuilder();
                    boolean isEmailURL = NavigationType.typeForUrl(linkURL) == NavigationType.EMAIL;

                    // Web and email URLs go through buildIntentFromUrl; analytics are logged for
                    // web pages only, before the activity starts.
                    if (URLUtil.isHttpUrl(linkURL) || URLUtil.isHttpsUrl(linkURL) || isEmailURL)
                    {
                        if (!isEmailURL)
                        {
                            AnalyticsEngine.logExternalWebPageMetrics(TrackedParameterContext.ACTION_CONTEXT_DETAIL, linkURL);
                        }
                        try
                        {
                            // A NullIntentException means no intent could be built, and the click
                            // then does nothing.
                            context.startActivity(intentBuilder.buildIntentFromUrl(context, link.getUrl()));
                        }
                        catch (NullIntentException e)
                        {
                        }
                    }
                    else
                    {
                        // App-scheme and other supported URLs are opened as in-app navigation.
                        context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context, link.getUrl()));
                    }
				}
			}
		};

		// Tags are rewritten before buildLinks so the anchor HTML it records matches the string
		// getSpannable searches.
		description = ListTagHandler.overrideTags(description);
        List<NXLink> contentLinks = buildLinks(description, onLinkClickListener, allowNxLinks);
		Spannable formattedDescription = getSpannable(contentLinks, description);
        // Trailing whitespace left after rendering is trimmed before the text is shown.
        descTextView.setText(StringUtility.trimTrailingWhitespace(formattedDescription));
	}
}
