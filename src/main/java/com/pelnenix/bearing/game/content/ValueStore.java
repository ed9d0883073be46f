package com.pelnenix.bearing.game.content;

import android.content.ContentValues;

/**
 * Wraps an optional ContentValues. The defaults passed to the getters apply when no values are
 * set, and only the first default is used.
 */
public class ValueStore {
	private ContentValues values = null;

	/**
	 * Define the values for this record
	 */
	public void setValues(ContentValues newValues) {
		values = newValues;
	}

	/**
	 * Returns a string value for key (or nullValue if no values are set)
	 */
	public String getAsString(String key, String...nullValue) {
		if(values == null) {
			return nullValue.length > 0 ? nullValue[0] : null;
		}
		// A set store with the key missing returns null here, not the default.
		return values.getAsString(key);
	}

	/**
	 * Returns the integer value for key (or nullValue or 0 if invalid)
	 */
	public Integer getAsInteger(String key, Integer...nullValue) {
		// For example, getAsInteger("points", 5) gives 5 when nothing is set or the key is missing
		// or not an integer; without a default it gives 0.
		Integer result = nullValue.length > 0 ? nullValue[0] : 0;
		if(values == null) {
			return result;
		}
		Integer intValue = values.getAsInteger(key);
		if(intValue != null) {
			result = intValue;
		}
		return result;
	}

	/**
	 * Returns the boolean value for key (or nullValue or false if invalid)
	 */
	public Boolean getAsBoolean(String key, Boolean...nullValue) {
		Boolean result = nullValue.length > 0 ? nullValue[0] : false;
		if(values == null) {
			return result;
		}
		//Some databases store these as 1 or 0 instead of true or false
		String strValue = values.getAsString(key);
		// Checked before getAsBoolean so stored "1" and "0" strings map to true and false.
		if("1".equals(strValue)) {
			return true;
		}
		if("0".equals(strValue)) {
			return false;
		}
		Boolean boolValue = values.getAsBoolean(key);
		if(boolValue != null) {
			result = boolValue;
		}
		return result;
	}

	/**
	 * Provides the raw contentValues for compatibility with other interfaces
	 */
	public ContentValues getValues() {
		return values;
	}
}
