package com.pelnenix.bearing.client.model;

import androidx.annotation.NonNull;

import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONStringUtility;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for helping serialize and deserialize {@link SyncObject} instances to and from their JSON forms as specified by
 * the Bearing API.
 */
@Instrumented
public class ObjectJSONSerializer {
	/**
	 * Log tag for every message this class writes; it follows the class's simple name if the class
	 * is renamed.
	 */
	public static final String TAG = ObjectJSONSerializer.class.getSimpleName();

    /**
     * Deserializes JSON adhering to Bearing API standards into {@link SyncObject} representations.
     * @param topDeserializedObject The JSON object to deserialize.
     * @return A representation of the given JSON object.
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws JSONException
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static Object deserializeJSONObject(@NonNull Object topDeserializedObject) throws InstantiationException, IllegalAccessException, JSONException {
        // Each array element is deserialized recursively. An element that can't be read is logged
        // and dropped, so the resulting list can be shorter than the source array.
        if (topDeserializedObject instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray)topDeserializedObject;
            List<Object> deserializedArray = new ArrayList<Object>();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Object deserializedObject = jsonArray.get(i);
                    deserializedArray.add(deserializeJSONObject(deserializedObject));
                } catch (JSONException ex) {
                    CCLogger.error(TAG, "deserializeJSONObject", "no value in JSONArray at index", ex);
                }
            }

            // The parameter is reassigned so the single return below hands back the List instead
            // of the JSONArray.
            topDeserializedObject = deserializedArray;
        }
        else if (topDeserializedObject instanceof JSONObject) {
            JSONObject topDeserializedParsedObject = (JSONObject)topDeserializedObject;

            // get the first sub element of the given object.  there should only ever be one
            JSONObject subDeserializedParsedObject = null;
            // Takes the first key whose value is a JSONObject as the wrapper naming the class.
            // Keys with non-object values make getJSONObject throw and are skipped.
            Iterator<String> topDeserializedObjectKeys = topDeserializedParsedObject.keys();

            String subElementName = null;
            while(topDeserializedObjectKeys.hasNext())
            {
                subElementName = (String)topDeserializedObjectKeys.next();

                try {
                    subDeserializedParsedObject = topDeserializedParsedObject.getJSONObject(subElementName);
                    break;
                } catch(JSONException ex) {}
            }

            // The first iterator was advanced by the scan above, so a fresh one is needed for the
            // second deserializeResult pass over the top-level keys.
            topDeserializedObjectKeys = topDeserializedParsedObject.keys();
            // With no nested object there is no class name to resolve, so the JSON is returned
            // unchanged.
            if(subDeserializedParsedObject == null) return topDeserializedObject;

            Iterator<String> subDeserializedObjectKeys = subDeserializedParsedObject.keys();
            Class<?> clazz = ClassUtility.classWithRelativeString(JSONStringUtility.stringToClassName(subElementName));
            // If the wrapper key doesn't resolve to a class, the inner JSONObject is returned
            // unwrapped.
            if (clazz == null) return subDeserializedParsedObject;

            // The class needs an accessible no-argument constructor. Otherwise newInstance throws
            // and the exception propagates to the caller.
            Object parsedObject = clazz.newInstance();
            // Inner fields are applied first and top-level keys second, so a top-level key that
            // shares a name with an inner one is set last and wins.
            deserializeResult(parsedObject, subDeserializedParsedObject, subDeserializedObjectKeys, clazz);
            deserializeResult(parsedObject, topDeserializedParsedObject, topDeserializedObjectKeys, clazz);
            topDeserializedObject = parsedObject;
        }
        return topDeserializedObject;
    }

	/**
	 * Deserializes each value recursively before setting it. A property that can't be set is
	 * logged and skipped, and the loop continues. The camelized name is used only in the log
	 * message; the setter lookup takes the raw column name.
	 */
	private static void deserializeResult(Object parsedObject, JSONObject deserializedObject, Iterator<?> keys, Class<?> clazz) throws JSONException, InstantiationException, IllegalAccessException {
        while (keys.hasNext()) {
            String columnName = (String)keys.next();
            String camelizedName = JSONStringUtility.camelizeString(columnName);

            Object deserializedObjectValue = deserializedObject.get(columnName);
            deserializedObjectValue = deserializeJSONObject(deserializedObjectValue);

            try {
                setValueForObjectWithColumnName(parsedObject, deserializedObjectValue, columnName);
            }
            catch (Exception e) {
                CCLogger.error(TAG, "deserializeResult", String.format("Couldn't set property %s.%s with value(%s) %s ... moving on ...",
                        clazz.getName(), camelizedName, deserializedObjectValue.getClass(), deserializedObjectValue));
            }
        }
	}

	/**
	 * Given an object, creates a JSON representation that the Bearing API would accept.
	 * @param entity The object that will be serialized.
	 * @param isFirstLevel Whether the given entity is at the top level of the object graph being serialized.
	 * @return A {@link String} containing a JSON representation of the given object.
	 * @throws JSONException
	 */
	public static String serializeJSONObject(SyncObject entity, boolean isFirstLevel) throws JSONException {
	    // A null entity gives null, not the string "null".
	    if(entity == null) return null;

		// The output has the shape {"element_name": {...}}, the same wrapper shape that
		// deserializeJSONObject resolves back to a class.
		String containingElementName = getJSONElementNameForClass(entity.getClass());
		JSONObject elementsJSONObject = new JSONObject();
		LinkedHashMap<String, Class<?>> propertyNamesAndTypes = EntityMetadata.propertyNamesAndTypesForClass(entity.getClass());
		if (propertyNamesAndTypes != null) {
			for (String internalPropertyName : propertyNamesAndTypes.keySet()) {
				// Only nested levels pass through groomFieldName; at the first level every
				// property is kept.
				String possiblyGroomedInternalPropertyName = isFirstLevel ? internalPropertyName : groomFieldName(entity, internalPropertyName);
				// "pk" is never sent, and groomed-out names (null) are skipped.
				if (possiblyGroomedInternalPropertyName == null || "pk".equals(possiblyGroomedInternalPropertyName)) continue;
				Object valueForField = entity.get(internalPropertyName);
				// Boolean properties are sent as the strings "true"/"false". The stored value must
				// be a String. "true" in any case or "1" gives "true"; anything else, such as "0"
				// or "yes", gives "false".
				if (propertyNamesAndTypes.get(internalPropertyName).equals(Boolean.class) && valueForField != null) {
				    if (Boolean.parseBoolean((String)valueForField) || ((String)valueForField).equalsIgnoreCase("1"))
				        valueForField = "true";
				    else
				        valueForField = "false";
				}

				// org.json removes the key when the value put is null, so unset properties are
				// left out of the output.
				elementsJSONObject.put(possiblyGroomedInternalPropertyName, valueForField);
			}
		}

        JSONObject wrappingJSONObject = new JSONObject().put(containingElementName, elementsJSONObject);
		// The check is always true here, so the string always comes from
		// JSONObjectInstrumentation.toString.
		return (wrappingJSONObject instanceof org.json.JSONObject) ? JSONObjectInstrumentation.toString(wrappingJSONObject) : wrappingJSONObject.toString();
	}

	/**
	 * A null object or null value is logged and ignored. JSONObject.NULL is not null at this
	 * point; getValueToSet turns it into null before the setter runs. The listed reflection errors
	 * are logged and swallowed. Anything else, such as a NumberFormatException from getValueToSet,
	 * propagates to the caller.
	 */
	static public void setValueForObjectWithColumnName(Object theObject, Object value, String columnName){
		if (theObject == null || value == null) {
			CCLogger.warn(TAG, "setValueForObjectWithColumnName", String.format("Unable to set value %s for object %s, but will continue", value, theObject));
			return;
		}

		if (theObject.getClass() != null) {
			try {
				Method aSetter = ClassUtility.setterForColumnOnObject(columnName, theObject);
				if (aSetter != null) {
					Object valueToSet = getValueToSet(theObject, value, columnName);
					aSetter.invoke(theObject, valueToSet);
				}
			} catch (IllegalArgumentException | IllegalAccessException	| InvocationTargetException | SecurityException | ClassCastException e) {
				CCLogger.warn("ObjectJSONSerialize:encountered error (" + e + ") but will continue");
			}
		}
	}

	/**
	 * Parses values received from JSON calls and converts them to the proper object type.
	 * @param theObject The object that will eventually receive the parsed {@code value}.
	 * @param value The value to be parsed.
	 * @param columnName The column that the parsed value will be inserted into.
	 * @return A parsed object for insertion into {@code theObject}
	 */
	@SuppressWarnings("unchecked")
	private static Object getValueToSet(Object theObject, Object value, String columnName) {
		// JSON null becomes Java null, so the setter clears the property instead of storing the
		// NULL sentinel.
		if (JSONObject.NULL.equals(value)) {
		    return null;
        }
		Object valueToSet = value;
		// theObject must implement IJSONSerializable, or this cast throws ClassCastException.
		Class<?> type = EntityMetadata.propertyTypeForClassWithName(((IJSONSerializable)theObject).getClass(), columnName);

        //	Check for dates from the API
		if (Date.class.equals(type) && String.class.equals(value.getClass())){
			String dateString = (String)value;
            // A null or empty date string is returned as is, so the setter receives the String
            // rather than a Date.
            if (StringUtility.isNullOrEmpty(dateString)) {
            	return valueToSet;
            }

			// Check if we need to parse the date with the event's timezone offset or treat it as a UTC date string
			boolean useEventTimeZone = usesEventTimeZone(theObject, columnName);
			// The accepted forms are ISO-style with a literal 'Z', or space-separated with
			// milliseconds.
			String[] possbileDateFormats = new String[]{"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss.SSS"};

			if (useEventTimeZone) {
				TimeZone timeZone = Event.getSelectedEventTimeZone();
				valueToSet = DateUtility.stringToDate(dateString, timeZone, possbileDateFormats);
				// A failed parse is logged, and null is still passed on to the setter.
				if(valueToSet == null)
					CCLogger.error(TAG, "setValueForObjectWithColumnName", String.format("Error parsing date string to object. theObject = %s, value = %s, columnName = %s.", theObject, value, columnName));
			}
			else {
				// The single-argument overload is the UTC parse named in usesEventTimeZone's doc.
				valueToSet = DateUtility.stringToDate(dateString);
			}
		} else if (Boolean.class.equals(type)){
			// Boolean.valueOf yields true only for "true" in any case. A "1" from the API
			// therefore becomes false, although serialization treats "1" as true.
			valueToSet = Boolean.valueOf(value.toString());
		} else if (Integer.class.equals(type)) {
			// A non-integer string such as "12.5" throws NumberFormatException here.
			// deserializeResult logs it and moves on.
			valueToSet = Integer.valueOf(value.toString());
		} else if (Long.class.equals(type)) {
			valueToSet = Long.valueOf(value.toString());
		} else if (Double.class.equals(type)) {
			valueToSet = Double.valueOf(value.toString());
		}
		
		return valueToSet;
	}

	/**
	 * Checks whether the given object uses UTC (i.e. {@link DateUtility#stringToDate(String)}), or the Event's selected timezone.
	 * @param theObject The object to check.
	 * @param columnName The property of the given object.
	 * @return True if the given object with the given property uses the Event's timezone, otherwise returns false.
	 */
	private static boolean usesEventTimeZone(Object theObject, String columnName) {
		if (theObject == null || columnName == null) {
			return false;
		}
		if (!(theObject instanceof SyncObject)) {
			return false;
		}

		Set<String> utcDateColumns = ((SyncObject)theObject).propertyNamesForUTCDateColumns();
        // The event time zone applies only to ScheduleItem, Session and BeaconTrigger, and only to
        // columns outside their UTC list. A null UTC list means UTC is used.
        return (theObject instanceof ScheduleItem || theObject instanceof Session || theObject instanceof BeaconTrigger) &&
                utcDateColumns != null && !utcDateColumns.contains(columnName);
    }

	/**
	 * @param syncObject
	 * @param fieldName
	 * @return null if the field name is in the list of fields we want to not send to the server
	 */
	public static String groomFieldName(SyncObject syncObject, String fieldName) {
		if (syncObject == null || fieldName == null) {
			return null;
		}

		// Excluded names return null, which serializeJSONObject treats as "skip this field".
		if (SyncObject.jsonFieldsToExcludeOnSerialize().contains(fieldName)) {
			return null;
		} else {
			return fieldName;
		}
	}

	public static String getJSONElementNameForClass(Class<? extends SyncObject> clazz) {
	    // The JSON element name is derived from the simple class name with "_" as the delimiter.
	    return clazz == null ? null : JSONStringUtility.deCamelizeStringWithDelimiter(clazz.getSimpleName(), "_");
	}
}
