/*
 * Streams a JSON array of sync records into one database table, making two passes over the same
 * string. Each array element is a wrapper object with one field, named after the record's class,
 * whose value holds the row. The first pass (oidsAffected, getExistingOids) collects each record's
 * oid and looks up the pk already stored for it. The second pass (deserializeAndSaveObjects) runs
 * ObjectDBTransaction batches that build ContentValues with buildObject, copy in the known pk and
 * write with replace-on-conflict. The table and its column list must be set through the
 * constructor or initWithDatabaseTable first.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.sync.ContentValuesRecycler;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncException;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


@SuppressWarnings({"unchecked", "rawtypes"})
public class StreamingJsonDeserializer {

	private static final String TAG = "StreamingJsonDeserializer";

	String tableName;
	// Set by ObjectDBTransaction when a batch fails and read by deserializeAndSaveObjects to build
	// the thrown SyncException.
	protected Exception exception;
	// Rows whose insert returned a positive row id; reset per deserializeAndSaveObjects call and
	// summed across all its batches.
	protected long affectedRows;

	private JsonFactory jfactory = new JsonFactory();
	// Stays null after the no-argument constructor until initWithDatabaseTable runs, and while
	// null buildObject returns null for every record.
	private List<String> columns;
	private DatabaseQueryHelper databaseQueryHelper;
	private ContentValuesRecycler recycler;

	public StreamingJsonDeserializer() {
	}

	public StreamingJsonDeserializer(@Nullable String tableName) {
		this.tableName = tableName;
		initWithDatabaseTable(tableName);
	}

	public DatabaseQueryHelper getDatabaseQueryHelper() {
		if (this.databaseQueryHelper == null) {
			this.databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
		}
		return databaseQueryHelper;
	}

	@NonNull
	public ContentValuesRecycler getContentValuesRecycler() {
		if (this.recycler == null) {
			this.recycler = new ContentValuesRecycler();
		}
		return this.recycler;
	}

	public void initWithDatabaseTable(@Nullable String tableName) {
		this.tableName = tableName;
		this.columns = columnsForTable(tableName);
	}

	// A one-row query gives the table's column names even when the table is empty. A null name, a
	// null cursor or a DatabaseException all give an empty list, and with that list buildObject
	// keeps no column fields.
	@NonNull
	List<String> columnsForTable(@Nullable String tableName) {
		if (tableName == null) {
			return Collections.emptyList();
		}
		DatabaseQueryHelper databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
		Cursor cursor = null;
		try {
			cursor = databaseQueryHelper.cursorForRawQuery(String.format("SELECT * FROM %s LIMIT 1", tableName));
			if (cursor == null) {
				return Collections.emptyList();
			} else {
				return Arrays.asList(cursor.getColumnNames());
			}
		} catch (DatabaseException e) {
			return Collections.emptyList();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Returns, in array order, the oid of each element that buildObject could read. Passing "oid"
	// as an ignore field keeps it as a string whether or not it is a column. On an IOException the
	// error is logged and the oids gathered so far are returned.
	@NonNull
	protected List<String> oidsAffected(String jsonResponse) {
		List<String> oidsAffected = null;

		JsonParser parser = null;

		try {
			parser = jfactory.createParser(jsonResponse);

			if (parser.nextToken() == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
						// read the field name
						parser.nextToken();
						// The preceding nextToken moved past the wrapper's START_OBJECT onto its
						// FIELD_NAME (the class name), so buildObject can read the row object that
						// follows it.
						ContentValues values = buildObject(parser, "oid");
						if (values != null) {
							if (oidsAffected == null) {
								oidsAffected = new ArrayList<>();
							}
							oidsAffected.add(values.getAsString("oid"));
							getContentValuesRecycler().recycle(values);
						}
					}
					// read the the next token
					parser.nextToken();
				}
			}

		} catch (IOException e) {
			CCLogger.error(TAG, "oidsAffected: ", "encountered error " + e.getMessage());
		} finally {
			if (parser != null) {
				try {
					parser.close();
				} catch (IOException e) {}
			}
		}

		if (oidsAffected == null) {
			return Collections.emptyList();
		}

		return oidsAffected;
	}

	// Looks up existing pks first, then reparses the string and starts EVENT transactions until
	// the parser stands on END_ARRAY. For example, 450 records are handled in batches of 200, 200
	// and 50. A failed batch is rethrown as its own SyncException or is wrapped in a new one. An
	// IOException is only printed, and the count so far is returned.
	public long deserializeAndSaveObjects(String jsonResponse) throws SyncException, DatabaseException {
		Map<String, String> oidsToPk = getExistingOids(jsonResponse);
		JsonParser parser = null;
		affectedRows = 0;

		try {
			parser = jfactory.createParser(jsonResponse);

			if (parser.nextToken() == JsonToken.START_ARRAY) {
				while (parser.getCurrentToken() != JsonToken.END_ARRAY) {
					// Each batch gets a new ObjectDBTransaction that shares this parser and map,
					// so it resumes where the previous batch stopped.
					boolean isTransactionSuccessful = getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.EVENT, new ObjectDBTransaction(parser, oidsToPk));
					if (!isTransactionSuccessful) {
						if (exception instanceof SyncException) {
							throw ((SyncException)exception);
						}
						throw new SyncException("batch transaction failed: " + exception);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				try {
					parser.close();
				} catch (IOException e) {}
			}
		}
		return affectedRows;
	}

	// Maps each incoming oid already present in tableName to its stored pk. A null cursor returns
	// an empty map at once. A DatabaseException clears the pairs collected so far.
	@NonNull
	private Map<String ,String> getExistingOids(String jsonResponse) {
		List<String> oidsAffected = oidsAffected(jsonResponse);

		Map<String, String> oidToPkMap = null;

		Cursor cursor = null;

		String oidWhereClause = buildWhereClause(oidsAffected.size());


		// If the number of oids is less than 500 than just use those to query the data.  Otherwise
		// break up the id list into lists of 500 in order to avoid a sql error
		if (oidsAffected.size() <= 500) {
			try {
				cursor = getDatabaseQueryHelper().cursorForQuery(tableName,
						new String[]{"oid", "pk"},
						oidWhereClause,
						oidsAffected.toArray(new String[oidsAffected.size()]),
						null,
						null,
						null,
						DBContext.DBContextType.EVENT);
				if (cursor == null) {
					return Collections.emptyMap();
				}
				while (cursor.moveToNext()) {
					if (oidToPkMap == null) {
						oidToPkMap = new HashMap<>();
					}
					String pk = cursor.getString(cursor.getColumnIndex("pk"));
					oidToPkMap.put(cursor.getString(cursor.getColumnIndex("oid")), pk);
				}

			} catch (DatabaseException e) {
				// In this case we assume there are no oids matching so we just return an empty map
				if (oidToPkMap != null) {
					oidToPkMap.clear();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} else {

			String[] oidArray = oidsAffected.toArray(new String[oidsAffected.size()]);
			int numberToDeliver = 500;
			// Float division before ceil rounds up. For example, 1201 oids give 3 slices: [0,500),
			// [500,1000) and [1000,1201), with end capped at 1201.
			int numberOfIterations = (int) Math.ceil(oidsAffected.size() / (float) numberToDeliver);

			int start = 0;
			int end = numberToDeliver;

			String inClause = buildWhereClause(numberToDeliver);
			for (int i = 0; i < numberOfIterations; i++) {
				if (end > oidsAffected.size()) {
					end = oidsAffected.size();
				}
				try {
					cursor = getDatabaseQueryHelper().cursorForQuery(tableName,
							new String[]{"oid", "pk"},
							inClause,
							Arrays.copyOfRange(oidArray, start, end),
							null,
							null,
							null,
							DBContext.DBContextType.EVENT);
					if (cursor == null) {
						return Collections.emptyMap();
					}

					while (cursor.moveToNext()) {
						if (oidToPkMap == null) {
							oidToPkMap = new HashMap<>();
						}
						String pk = cursor.getString(cursor.getColumnIndex("pk"));
						oidToPkMap.put(cursor.getString(cursor.getColumnIndex("oid")), pk);
					}
					start += numberToDeliver;
					end += numberToDeliver;
				} catch (DatabaseException e) {
					// discard the oids collected so far
					if (oidToPkMap != null) {
						oidToPkMap.clear();
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}

		if (oidToPkMap == null) {
			return Collections.emptyMap();
		}

		return oidToPkMap;
	}

	// For example, 3 gives "oid IN (?,?,?)" once the trailing comma is cut, and 0 gives an empty
	// string.
	String buildWhereClause(int numberOfClauses) {
		if (numberOfClauses == 0) {
			return "";
		}

		StringBuilder whereBuilder = new StringBuilder("oid IN (");

		for (int i = 0; i < numberOfClauses; i++) {
			whereBuilder.append("?,");
		}

		// removing last comma goes here
		return whereBuilder.toString().substring(0, whereBuilder.toString().length() - 1) + ")";
	}

	// Maps the camel-cased wrapper field name to a table through EntityMetadata. It throws only
	// when a tableName is set and the two differ.
	protected void tableNameMatches(String className) throws SyncException {
		className = StringUtility.toCamelCase(className, false);
		String currentTableName = EntityMetadata.tableNameForClassName(className);
		if (this.tableName != null && !currentTableName.equals(this.tableName)) {
			throw new SyncException(String.format("unexpected table name %s found where %s was expected.  Class name: %s", currentTableName, this.tableName, className));
		}
	}

	// Reuses the pk that the stored row already has, so the replace-on-conflict insert in
	// saveObject works from that key. Records with unknown oids get no pk.
	private void insertMatchingPk(@NonNull Map<String, String> oidToPk, @NonNull ContentValues objectToBeSaved) {
		if (oidToPk.containsKey(objectToBeSaved.getAsString("oid"))) {
			objectToBeSaved.put("pk",oidToPk.get(objectToBeSaved.getAsString("oid")));
		}
	}

	public long saveObject(ContentValues objectToBeSaved) {
		return getDatabaseQueryHelper().insertWithOnConflict(
				DBContext.DBContextType.EVENT,
				tableName, null, objectToBeSaved,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	// Expects the parser one token before the row object and reads that object into recycled
	// ContentValues. It returns null if no column list is loaded or the next token is not
	// START_OBJECT. Names in fieldsToIgnore are stored as strings regardless of type or column
	// list. Other names are kept only when they are columns, with null, string, boolean, integer
	// and float values each mapped to the matching put.
	@Nullable
	private ContentValues buildObject(JsonParser jParser, String... fieldsToIgnore) throws IOException {
		if (this.columns == null) {
			return null;
		}
		// handle the beginning token.  Should be a start object
		if (jParser.nextToken() != JsonToken.START_OBJECT) {
			CCLogger.warn(TAG, "buildObject: ", "unexpected location = " + jParser.getCurrentToken());
			return null;
		}

		List<String> removeFieldList = null;
		JsonToken currentToken;

		ContentValues objectToSave = getContentValuesRecycler().obtain();

		if (fieldsToIgnore != null) {
			removeFieldList = Arrays.asList(fieldsToIgnore);
		}

		while (jParser.nextToken() != JsonToken.END_OBJECT) {

			currentToken = jParser.getCurrentToken();

			if (currentToken == JsonToken.FIELD_NAME) {
				String fieldName = jParser.getCurrentName();
				if ((removeFieldList != null) && (removeFieldList.contains(fieldName))) {
					jParser.nextToken();
					objectToSave.put(fieldName, jParser.getValueAsString());
				} else {
					if (!this.columns.contains(fieldName)) {
						// Only the name is consumed here. The next loop pass reads the value,
						// where a scalar matches no branch and an array or object is skipped
						// whole.
						continue;
					}
					jParser.nextToken();
					if (jParser.getCurrentToken() == JsonToken.VALUE_NULL) {
						objectToSave.putNull(fieldName);
					} else {
						if (jParser.getCurrentToken() == JsonToken.VALUE_STRING) {
							objectToSave.put(fieldName, jParser.getValueAsString());
						} else if (jParser.getCurrentToken() == JsonToken.VALUE_FALSE ||
								jParser.getCurrentToken() == JsonToken.VALUE_TRUE) {
							objectToSave.put(fieldName, jParser.getValueAsBoolean());
						} else if (jParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
							objectToSave.put(fieldName, jParser.getValueAsLong());
						} else if (jParser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT) {
							objectToSave.put(fieldName, jParser.getValueAsDouble());
						}
					}
				}
			} else if (currentToken == JsonToken.START_ARRAY || currentToken == JsonToken.START_OBJECT) {

				// just swallow up tokens we don't need
				jParser.skipChildren();
			}
		}

		// The parser is left on the row's END_OBJECT, so callers still have to step past the
		// wrapper's END_OBJECT.
		return objectToSave;
	}

	class ObjectDBTransaction extends DBTransaction {
		JsonParser jParser;
		Map<String, String> oidToPk;
		// there should be at most one occurrence of a table name with in a synch
		boolean hasVerifiedTableName = false;

		ObjectDBTransaction(JsonParser jParser, Map<String, String> oidToPk) {
			this.jParser = jParser;
			this.oidToPk = oidToPk;
			// Clearing the outer field per batch keeps an earlier batch's error from being
			// reported for this one.
			exception = null;
		}

		@Override
		public boolean runWithDb(@NonNull SQLiteDatabaseHolder db) {
			try {
				int count = 0;
				// Each array element counts once, so a batch writes at most 200 records. Reaching
				// END_ARRAY ends this batch and also the outer loop.
				while (count < 200 && jParser.nextToken() != JsonToken.END_ARRAY) {
					if (jParser.getCurrentToken() == JsonToken.START_OBJECT) {
						jParser.nextToken();
						// A new transaction object is made per batch, so the class name is checked
						// on the first record of every batch.
						if (!hasVerifiedTableName) {
							tableNameMatches(jParser.getCurrentName());
							hasVerifiedTableName = true;
						}
						ContentValues objectToSave = buildObject(jParser, "oid");
						if (objectToSave != null) {
							insertMatchingPk(oidToPk, objectToSave);
							// Put after buildObject, so it overwrites any incoming updated_by
							// value.
							objectToSave.put("updated_by", "S");
							long rowId = saveObject(objectToSave);
							if (rowId > 0) {
								affectedRows += 1;
							}
							getContentValuesRecycler().recycle(objectToSave);
							// Consumes the wrapper's END_OBJECT so the next nextToken lands on the
							// following record or on END_ARRAY.
							jParser.nextToken();
						}
					} else {
						jParser.nextToken();
					}
					count += 1;
				}
				return true;

			} catch (IOException | SyncException e) {
				e.printStackTrace();
				exception = e;
				return false;
			}
		}
	}

}
