package com.pelnenix.util;

import com.pelnenix.bearing.client.model.Session;

public class JSONStringUtility
{
	/**
	 * Example with "_": "firstName" gives "first_name" and "URLPath" gives "u_r_l_path". No
	 * delimiter goes before index 0. A null string or delimiter returns null.
	 */
	public static String deCamelizeStringWithDelimiter(String rawString, String delimiter)
	{
		String formattedString = null;

		if (rawString != null && delimiter != null)
		{
			int length = rawString.length();
			StringBuilder builder = new StringBuilder(length);
			for (int i = 0; i < rawString.length(); i++)
			{
				char c = rawString.charAt(i);
				if (Character.isUpperCase(c))
				{
					if (i != 0)
					{
						builder.append(delimiter);
					}
					builder.append(Character.toLowerCase(c));
				}
				else
				{
					builder.append(c);
				}
			}
			formattedString = builder.toString();
		}

		return formattedString;
	}

	public static String underscoreString(String gluedString)
	{
		String formattedString = null;

		if (gluedString != null)
		{
			formattedString = deCamelizeStringWithDelimiter(gluedString, "_");
		}

		return formattedString;
	}

	/**
	 * Converts a snake case (or dash separated) string into its camel case form.
	 */
	public static String camelizeString(String str)
	{
		if (str == null) return null;

		final int length = str.length();
		StringBuilder camelized = new StringBuilder(length);
		boolean shouldCapitalize = false;

		// "first_name" and "first-name" both give "firstName". Delimiters are dropped and runs of
		// them act as one. A leading delimiter capitalises the first letter, so "_id" gives "Id".
		for (int i = 0; i < length; ++i)
		{
			char nextChar = str.charAt(i);
			if (isCamelCaseDelimiter(nextChar))
			{
				shouldCapitalize = true;
			}
			else
			{
				if (shouldCapitalize)
				{
					nextChar = Character.toUpperCase(nextChar);
					shouldCapitalize = false;
				}
				camelized.append(nextChar);
			}
		}

		return camelized.toString();
	}

	/**
	 * This method returns the class simple name for a "snake-case" JSON key from
	 * the Bearing Cloud server.
	 */
	public static String stringToClassName(String input)
	{
		if (input == null) return null;

		String className = null;

		//In some cases the name of the Activity key is not the same as the name of the class. run a check for these cases.
		if (input.equalsIgnoreCase("activity"))
		{
			return Session.class.getSimpleName();
		}

		String camelized = camelizeString(input);
		// Needs at least one non-delimiter character, otherwise charAt(0) on an empty string
		// throws. "speaker_group" gives "SpeakerGroup".
		className = String.valueOf(Character.toUpperCase(camelized.charAt(0))) + camelized.substring(1);

		return className;
	}

	public static boolean isCamelCaseDelimiter(char candidate)
	{
		return candidate == '-' || candidate == '_';
	}
}
