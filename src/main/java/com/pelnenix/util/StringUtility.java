package com.pelnenix.util;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.common.base.Splitter;
import com.google.common.collect.HashMultiset;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class StringUtility {
	
	/**
	 * Returns null for a null or empty list or a null delimiter. Null entries are appended as
	 * "null". Example: ["a","b"] with "," gives "a,b".
	 */
	public static String componentsJoinedByString(List<String> components, String delimiter) {
		if (components == null || components.size() == 0 || delimiter == null) {
			return null;
		}
		
		StringBuilder result = new StringBuilder();
		
		for (String entry : components) {
			result.append(entry);
			result.append(delimiter);
		}
		
		// Drops the delimiter added after the last entry. An empty delimiter drops nothing.
		result.delete(result.length() - delimiter.length(), result.length());
		return result.toString();
	}
	
	/**
	 * Ensures exactly one "/" only when the path lacks one: "a"+"b" and "a/"+"b" both give "a/b",
	 * but "a/"+"/b" gives "a//b". An empty path returns the component. A null argument returns the
	 * path unchanged.
	 */
	public static String stringByAddingPathComponent(String path, String component) {
		String result = path;
		
		if (path != null && component != null) {
			if (path.endsWith("/")) {
				result = path + component;
			} else if (path.length() != 0) {
				result = path + "/" + component;
			} else {
				result = component;
			}
		}
		
		return result;
	}
	
	/**
	 * Uses form encoding, so a space becomes "+" rather than "%20". On failure the input is
	 * returned unencoded.
	 */
	public static String stringByAddingPercentEscapes(String sourceString) {
		String result = sourceString;
		
		if (result != null) {
			try {
				result = URLEncoder.encode(result, "utf-8");
			} catch (UnsupportedEncodingException e) {
				CCLogger.warn("Couldn't encode " + result);
			}
		}

		return result;
	}
	
	public static String convertBase64String(String base64String) {
		if (base64String == null) {
			return null;
		}
		
		// Decoded bytes use the platform default charset. trim() then strips leading and trailing
		// whitespace and control characters.
		byte[] strBytes = Base64.decode(base64String, Base64.NO_WRAP);
		return new String(strBytes).trim();
	}
	
	// Overload for JSONObject.NULL
	public static boolean isNullOrEmpty(Object string) {
		if (string instanceof String) {
			String value = (String) string;
			return TextUtils.isEmpty(value) || JSONObject.NULL.toString().equalsIgnoreCase(value);
		}
		
		return JSONObject.NULL.equals(string);
	}
	
	@Deprecated
	public static boolean isNullOrEmpty(String string) {
		return string == null || string.trim().length() == 0 || JSONObject.NULL.toString().equalsIgnoreCase(string);
	}
	
	/**
	 * string must not be null. "EVENT_OID" gives "EventOid", or "eventOid" when
	 * isAfterFirstWordOfString is true. Repeated underscores yield no empty words.
	 */
	public static String toCamelCase(String string, boolean isAfterFirstWordOfString) {	    
	    String[] words = StringUtils.split(string.toLowerCase(), "_");
	    int startIdx = isAfterFirstWordOfString ? 1 : 0;
	    for(int i = startIdx; i<words.length; i++) {
	    	words[i] = StringUtils.capitalize(words[i]);
	    }
	    
	    return StringUtils.join(words);
	}
	
	/**
	 * @param string
	 * @param substring
	 * @return true if the start of string matches substring (case-insensitive).
	 */
	public static boolean startsWithIgnoreCase(String string, String substring) {
		if ((string == null) || (substring == null)) {
			return false;
		}
		
		// Lower-cases with the default locale, whereas stringInStringIgnoreCase uses Locale.ROOT.
		return string.toLowerCase().startsWith(substring.toLowerCase());
	}

	public static int count(String string, char ch) {
		return count(string, ch, 0);
	}

	/**
	 * Counts ch at or after fromIndex, and a negative fromIndex acts as 0. Example: "a,b,c" with
	 * ',' gives 2.
	 */
	public static int count(String string, char ch, int fromIndex) {
		int result = 0;

		if ((string != null) && (string.length() != 0)) {
			int index = fromIndex;

			while ((index = string.indexOf(ch, index)) != -1) {
				result++;
				index++;
			}
		}

		return result;
	}

	/**
	 * Returns a formatted string based on the value passed and the formats
	 *
	 * @param count
	 *            value to be used
	 * @param formatSingular
	 *            format of the string when count is singular
	 * @param formatPlural
	 *            format of the string when the count is plural
	 * @return returns formatted string
	 */
	public static String getFormattedStringForPluralNumbers(long count, String formatSingular, String formatPlural) {
		String formattedString;
		// Only exactly 1 takes the singular form, so 0 is plural. A negative count yields "".
		if (count == 1) {
			formattedString = getFormattedMinutes(formatSingular, count, "");
        } else {
			formattedString = getFormattedMinutes(formatPlural, count, "");
		}
		return formattedString;
	}

	/**
	 * Returns a formatted string for passed minutes such as ". 5 mins remaining"
	 *
	 * @param minutes
	 *            number of minutes to format; if negative, delimiterNegative
	 *            is returned instead
	 * @param format
	 *            The string format which will be applied to the minutes
	 * @param delimiterNegative
	 *            The delimiter that will be returned for the negative values
	 * @return returns formatted string
	 */

	public static String getFormattedMinutes(String format, long minutes, String delimiterNegative) {
		// Zero is formatted, and any negative value returns delimiterNegative.
		if (minutes > -1L) {
			return String.format(format, minutes);
		} else {
			return delimiterNegative;
		}
	}

	public static boolean stringInStringIgnoreCase(String string, String substring) {
		if ((string == null) || (substring == null)) {
			return false;
		}

		return string.toLowerCase(Locale.ROOT).contains(substring.toLowerCase(Locale.ROOT));
	}
	
	/**
	 * Counts space-separated tokens including repeats, since the multiset size counts duplicates.
	 * Tabs and newlines do not split. Example: "a  b a" gives 3.
	 */
	public static int getWordCount(final String content) {
		if (!TextUtils.isEmpty(content)) {
			HashMultiset<String> occurrences = HashMultiset.create(Splitter.onPattern(" ")
					.omitEmptyStrings()
					.split(content));
			return occurrences.size();
		}
		return 0;
	}

	@NonNull
	public static String questionMarksSeperatedByDelimiter(int count, String delimiter) {
		String result = "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(" ");
			}
			sb.append("?");
			if (i < count - 1) {  // Check if this is not the last element
				sb.append(delimiter);
			}
			result = sb.toString();
		}
		return result;
	}

	public static CharSequence trimTrailingWhitespace(CharSequence source) {

		// Null yields an empty sequence, not null.
		if(source == null)
			return "";

		int i = source.length();

		// loop back to the first non-whitespace character
		while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
		}

		return source.subSequence(0, i+1);
	}

	public static String getReleaseVersion(@NonNull String releaseVersionString) {
		// Extracts the first dotted version number (at least MAJOR.MINOR) found in the string,
		// e.g. "4.1", "4.1.1" or "4.1.1.5"; a plain number such as "1" is not matched
		String releaseVersionReg = "(\\d+(\\.\\d+)+)";
		Pattern pattern = Pattern.compile(releaseVersionReg);
		Matcher matcher = pattern.matcher(releaseVersionString);
		// Returned when no dotted number is found.
		String releaseVersion = "0.00";
		if (matcher.find()) {
			releaseVersion = "";
			// Keep the longest captured group
			for(int index = 0; index < matcher.groupCount(); index++) {
				String result = matcher.group(index);
				if (result != null && result.length() > releaseVersion.length()) {
					releaseVersion = result;
				}
			}
		}
		return releaseVersion;
	}

	/**
	 * Returns 1, -1 or 0, comparing parts numerically: "4.10" beats "4.9", and "4.1" equals
	 * "4.1.0". Strings without a version become "0.00". A part beyond int range throws
	 * NumberFormatException.
	 */
	public static int compareReleaseVersions(@NonNull String releaseVersion,
											 @NonNull String compareVersion) {
		int result = 0;
		releaseVersion = getReleaseVersion(releaseVersion);
		compareVersion = getReleaseVersion(compareVersion);

		String[] releaseVersionParts = releaseVersion.split("\\.");
		String[] compareVersionParts = compareVersion.split("\\.");
		int releaseVersionPartsLen = releaseVersionParts.length;
		int compareVersionPartsLen = compareVersionParts.length;
		int loopCount = Math.max(releaseVersionPartsLen, compareVersionPartsLen);
		for(int index = 0; index < loopCount; index++) {
			// If one version has fewer parts than the other, its missing parts count as 0
			int releaseVersionInt = Integer.parseInt((index < releaseVersionPartsLen) ? releaseVersionParts[index] : "0");
			int compareVersionInt = Integer.parseInt((index < compareVersionPartsLen) ? compareVersionParts[index] : "0");
			if (releaseVersionInt == compareVersionInt) {
				continue;
			}
			else if (releaseVersionInt > compareVersionInt) {
				result = 1;
			}
			else {
				result = -1;
			}
			break;
		}
		return result;
	}
}
