package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.OidGenerator;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateFormatterConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DBContext(DBContext.DBContextType.EVENT)
public abstract class SyncObject implements IJSONSerializable{
	public static final String OID = "oid";
	public static final String PK = "pk";
	public static final String CREATED_AT = "created_at";
	public static final String UPDATED_AT = "updated_at";
	public static final String UPDATED_BY = "updated_by";
	public static final String LAST_SYNC = "last_sync";
	/**
	 * Marks a record as last changed by this client. saveWithUpdatedAt restamps updated_at only
	 * for these or for unstamped records.
	 */
	public static final String UPDATED_BY_CLIENT = "C";

	private static final String TAG = "SyncObject";

	private ContentValues _contentValues;

	protected DBContext.DBContextType _dbContextType;
	
	/**
	 * Filled lazily by getDBContextTypeForClass, one entry per class looked up.
	 */
	protected static HashMap<Class<? extends IJSONSerializable>, DBContext.DBContextType> _dbContextTypesAndClasses = new LinkedHashMap<Class<? extends IJSONSerializable>, DBContext.DBContextType>();


	private static StorageManager storageManager;
    private static final SyncDateHelper _dateHelper = new SyncDateHelper();



    static StorageManager getStorageManager() {
        if (storageManager == null) {
            storageManager = StorageManager.getInstance();
        }
        return storageManager;
    }

	
	/**
	 * Called from any subclass's Parcelable constructors
	 * Do not call this method directly
	 * @param in The Parcel to read from
	 */
	protected void readFromParcel(Parcel in) {
		this._contentValues = in.readParcelable(ContentValues.class.getClassLoader());
	}


	public SyncObject() {
		initialize(new ContentValues());
		
		/*
		 * Default the updatedBy to our client code
		 */
		setUpdatedBy(SyncObject.UPDATED_BY_CLIENT);
	}

	/**
	 * Call this Parcelable constructor only from subclasses
	 * @param in The Parcel to read the content values from
	 */
	public SyncObject(Parcel in) {
		// Must read what writeToParcel wrote: a single ContentValues parcelable.
		initialize(in.<ContentValues> readParcelable(null));
	}

	/**
	 * Every constructor path runs through here, so the values are never null afterwards.
	 */
	protected void initialize(ContentValues values) {
        if(values == null){
            throw new RuntimeException("You must provide a valid ContentValues to initialize a SyncObject.");
        }

        _contentValues = values;
	}

	/**
	 * Returns a copy, so changes to the result never reach this object.
	 */
	protected final ContentValues getContentValues() {
		ContentValues copy = new ContentValues();
		copy.putAll(_contentValues);
		
		return copy;
	}

	/**
	 * Stores the given instance itself, so later changes the caller makes to it show through here.
	 */
	protected void setContentValues(ContentValues values) {
		_contentValues = values;
	}

	public static DBContext.DBContextType getDBContextTypeForClass(@NonNull Class<? extends IJSONSerializable> clazz) {
		// The annotation is read once per class and the result cached here for later lookups.
		DBContext.DBContextType dbContextType = _dbContextTypesAndClasses.get(clazz);
		if (dbContextType == null) {
			dbContextType = clazz.getAnnotation(DBContext.class).value();
			
			if(dbContextType != null) {
				_dbContextTypesAndClasses.put(clazz, dbContextType);
			}
		}
		
		return dbContextType;
	}

	public DBContext.DBContextType getDBContextType() {
		return getDBContextTypeForClass(this.getClass());
	}

	// ///////////////////////////////////////////////////////
	// GENERAL COLUMNS
	// ///////////////////////////////////////////////////////

	public String getOid() {
		return getAsString(OID);
	}

	public void setOid(String oid) {
		put(OID, oid);
	}

	public long getId() {
		return getAsLongPrimitive(PK);
	}

	public void setId(long pk) {
		put(PK, pk);
	}

	public Date getCreatedAt() {
		return getAsUTCDate(CREATED_AT);
	}

	public void setCreatedAt(Date createdAt) {
		putUTC(CREATED_AT, createdAt);
	}

	public Date getUpdatedAt() {
		return getAsUTCDate(UPDATED_AT);
	}

	public void setUpdatedAt(Date updatedAt) {
		putUTC(UPDATED_AT, updatedAt);
	}

	public String getUpdatedBy() {
		return getAsString(UPDATED_BY);
	}

	public void setUpdatedBy(String updatedBy) {
		put(UPDATED_BY, updatedBy);
	}

	public Date getLastSync() {
		return getAsUTCDate(LAST_SYNC);
	}

	public void setLastSync(Date lastSync) {
		putUTC(LAST_SYNC, lastSync);
	}

    protected static SyncDateHelper getDateHelper(){
        return _dateHelper;
    }

	// ///////////////////////////////////////////////////////
	// QUERY CONVENIENCE METHODS
	// ///////////////////////////////////////////////////////

	@Nullable
	public static <T extends SyncObject> T findFirstByOid(final @NonNull Class<T> clazz, final String oid) {
		return findFirstByOid(clazz, oid, null);
	}
	
	@Nullable
	public static <T extends SyncObject> T findFirstByOid(final @NonNull Class<T> clazz, final String oid, final @Nullable com.pelnenix.bearing.client.util.db.DBContext dbContext) {

		if(oid == null)
		{
			return null;
		}
		
		return findFirstByField(clazz, OID, oid, dbContext);
	}

	/**
	 * Return the first SyncObject of the specified class that matches the given
	 * field criteria.
	 * 
	 * @param clazz
	 * @param field
	 * @param value
	 * @return 
	 */
	
	@Nullable
	public static <T extends SyncObject> T findFirstByField(final @NonNull Class<T> clazz, final String field, final String value) {
		return findFirstByField(clazz, field, value, null);
	}

	/**
	 * Return the first SyncObject of the specified class that matches the given
	 * field criteria.
	 * 
	 * @param clazz
	 * @param field
	 * @param value
	 * @param dbContext - The optional DBContext for instantiating the correct EventDb
	 * @return 
	 */
	@Nullable
	public static <T extends SyncObject> T findFirstByField(final @NonNull Class<T> clazz, final String field, final String value, final @Nullable com.pelnenix.bearing.client.util.db.DBContext dbContext) {

		/*
		 * Build the criteria
		 */
		final String criteria = String.format("%s = ?", field);
		// No limit is passed, so every matching row is loaded and the first one returned. With no
		// order given, which row that is depends on the database.
		final String[] criteriaArgs = {value};
		final String orderBy = null;

		List<T> results = findByCriteria(false, clazz, dbContext, criteria, criteriaArgs, orderBy, null);

		if (results.isEmpty()) {
			return null;
		}
		else {
			return results.get(0);
		}
	}

	/**
	 * Return the first SyncObject of the specified class that matches the given
	 * criteria.
	 * @param clazz
	 * @param criteria
	 * @param criteriaArgs
	 * @return
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public static <T extends SyncObject> T findFirstByCriteria(final @NonNull Class<T> clazz, final String criteria, final String ... criteriaArgs) {

		final String limit = "1";
		// A limit of "1" keeps the query to one row.
		List<T> results = findByCriteria(false, clazz, criteria, criteriaArgs, null, limit);

		if (!results.isEmpty()) {
			return results.get(0);
		}

		return null;
	}


	// ///////////////////////////////////////////////////////
	// GENERIC QUERY METHODS
	// ///////////////////////////////////////////////////////

	public static @NonNull <T extends SyncObject> List<T> findByCriteria(final Class<T> clazz, String column, List<String> selectionValues) {
        StringBuilder criteriaStringBuilder = new StringBuilder();

        // A null or empty list leaves the criteria null, so every row of the table is returned.
        // For three values the text is "column in (?,?,?)", with the trailing comma removed before
        // the closing parenthesis.
        if (selectionValues != null && !selectionValues.isEmpty()) {
            criteriaStringBuilder.append(column);
            criteriaStringBuilder.append(" in (");
            for (int i = 0; i < selectionValues.size(); i++) {
                criteriaStringBuilder.append("?,");
            }
            criteriaStringBuilder.deleteCharAt(criteriaStringBuilder.length() - 1);
            criteriaStringBuilder.append(")");
        }

        String[] selectionValuesArray = null;
        if (selectionValues != null) {
            selectionValuesArray = new String[selectionValues.size()];
        }

        String criteria = criteriaStringBuilder.toString();
        return findByCriteria(false, clazz, StringUtility.isNullOrEmpty(criteria) ? null : criteria, selectionValuesArray != null ? selectionValues.toArray(selectionValuesArray) : null, null, null);
    }

	/**
	 * Generic SQL select method using just the criteria string
	 * @param clazz
	 * @param criteria
	 * @return
	 */
	@NonNull
	public static <T extends SyncObject> List<T> findByCriteria(final Class<T> clazz, final String criteria) {
		return findByCriteria(false, clazz, criteria, null, null, null);
	}

	/**
	 * Generic SQL select method
	 */
	
	@NonNull
	public static <T extends SyncObject> List<T> findByCriteria(final Class<T> clazz, final String criteria, final String orderBy) {
		return findByCriteria(false, clazz, criteria, null, orderBy, null);
	}

	/**
	 * Generic SQL select method
	 */
	@NonNull
	public static <T extends SyncObject> List<T> findByCriteria(final Class<T> clazz, final String criteria, final String[] criteriaArgs) {
		return findByCriteria(false, clazz, criteria, criteriaArgs, null, null);
	}
	
	@NonNull
	public static <T extends SyncObject> List<T> findByCriteria(final Class<T> clazz, final String criteria, final String[] criteriaArgs, final String orderBy) {
		return findByCriteria(false, clazz, criteria, criteriaArgs, orderBy, null);
	}

	/**
	 * Generic SQL select method
	 */
	@NonNull
	public static <T extends SyncObject> List<T> findByCriteria(final boolean distinct, final @NonNull Class<T> clazz,
														  final String criteria, final String[] criteriaArgs, final String orderBy, final String limit) {
		return findByCriteria(distinct, clazz, null, criteria, criteriaArgs, orderBy, limit);
	}

	/**
	 * Generic SQL select method
	 */
	@NonNull
	public static <T extends SyncObject> List<T> findByCriteria(final boolean distinct, final @NonNull Class<T> clazz, final @Nullable com.pelnenix.bearing.client.util.db.DBContext dbContext,
														  final String criteria, final String[] criteriaArgs, final String orderBy, final String limit) {
		// Any DatabaseException from the availability check or the query is logged and ends in an
		// empty list, so callers never see it thrown. An EventDb context is checked against its
		// own event oid; otherwise the class's context type is checked.
		DBContext.DBContextType dbContextType = getDBContextTypeForClass(clazz);
		try {
			if(dbContext instanceof com.pelnenix.bearing.client.util.db.DBContext.EventDb) {
				checkDBAvailability(dbContext);
			}
			else {
				checkDBAvailability(dbContextType);
			}
		}
		catch (DatabaseException e) {
			// The assert flag marks a missing selected event, which is logged without the full
			// parameter dump.
			if(e.isDbAssert())
				CCLogger.error(TAG, "findByCriteria", e.getMessage(), e, false);
			else
				CCLogger.error(TAG, "findByCriteria", String.format("error = %s, distinct = %s, clazz = %s, criteria = %s, criteriaArgs = %s, orderBy = %s, limit = %s",
                                e.getMessage(), distinct, clazz, criteria, Arrays.toString(criteriaArgs), orderBy, limit), e, false);
			return Collections.emptyList();
		}

		String tableName = EntityMetadata.tableNameForClass(clazz);
		if (tableName == null) {
			return Collections.emptyList();
		}
		
		List<T> results = null;
		
		/*
		 * Open the cursor and iterate through the rows, instantiating objects
		 */
		Cursor cursor = null;
		try {
			if(dbContext instanceof com.pelnenix.bearing.client.util.db.DBContext.EventDb) 
				cursor = StorageManager.getInstance().getDatabaseQueryHelper().query(dbContext, distinct, tableName, null, criteria, criteriaArgs, null, null, orderBy, limit);
			else
				cursor = StorageManager.getInstance().getDatabaseQueryHelper().query(dbContextType, distinct, tableName, null, criteria, criteriaArgs, null, null, orderBy, limit);
			if (cursor != null) {
				T result = null;
				if (cursor.moveToFirst()) {
					results = new ArrayList<T>();
					do {
						result = newItem(clazz, cursor);
						results.add(result);
					} while (cursor.moveToNext());
				}
			}
		}catch(DatabaseException e) {
			CCLogger.error(TAG, "findByCriteria", String.format("SyncObject encountered error : %s for parameters - distinct = %s, clazz = %s, criteria = %s, criteriaArgs = %s, orderBy = %s, limit = %s", e.getLocalizedMessage(), distinct, clazz, criteria, Arrays.toString(criteriaArgs), orderBy, limit), e);
		}finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					CCLogger.error(TAG, "findByCriteria", "SyncObject encountered error on close", e);
				}
			}
		}
		
		// No rows gives Collections.emptyList(), which cannot be modified, so callers must not add
		// to the returned list.
		if(results != null) {
			return results;
		}
		
		return Collections.emptyList();
	}

	/**
	 * Generic SQL select method
	 */
	@NonNull
	public static <T extends SyncObject> List<T> findByRawQuery(final @NonNull Class<T> clazz, final String query, final String... rawQueryArgs) {
		DBContext.DBContextType dbContextType = getDBContextTypeForClass(clazz);
		try {
			checkDBAvailability(dbContextType);
		} catch (DatabaseException e) {
			CCLogger.error(TAG, "findByRawQuery", String.format("Error - unable to perform query without a selected event. clazz = %s, query = %s", clazz, query), e);
			return Collections.emptyList();
		}
		
		String tableName = EntityMetadata.tableNameForClass(clazz);
		if (tableName == null) {
			return Collections.emptyList();
		}
		
		/*
		 * Open the cursor and iterate through the rows, instantiating objects
		 */
		List<T> results = null;
		Cursor cursor = null;
		try {
			cursor = StorageManager.getInstance().getDatabaseQueryHelper().cursorForRawQuery(query, rawQueryArgs, dbContextType);
			T result = null;
			if (cursor != null && cursor.moveToFirst()) {
				results = new ArrayList<T>();
				do {
					result = newItem(clazz, cursor);
					results.add(result);
				} while (cursor.moveToNext());
			}
		}catch(DatabaseException e) {
			CCLogger.error(TAG, "findByRawQuery", String.format("SyncObject encountered error : %s for parameters - clazz = %s, query = %s", e.getLocalizedMessage(), clazz, query), e);
		}finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					CCLogger.error(TAG, "findByRawQuery", String.format("SyncObject encountered error : %s for parameters - clazz = %s, query = %s", e.getLocalizedMessage(), clazz, query), e);
				}
			}
		}
		
		if(results != null) {
			return results;
		}
		
		return Collections.emptyList();
	}

	/**
	 * Return a list of all synced objects of the specified class
	 * 
	 * @param clazz
	 * @param dbContext - The EventDb to query for all objects
	 * @return
	 */
	public static <T extends SyncObject> List<T> allObjectsOfClass(final Class<T> clazz, final com.pelnenix.bearing.client.util.db.DBContext dbContext) {
		String criteria = null;
		String[] criteriaArgs = null;
		String orderBy = null;
		String limit = null;
		return findByCriteria(false, clazz, dbContext, criteria, criteriaArgs, orderBy, limit);
	}

	/**
	 * Return a list of all synced objects of the specified class
	 * 
	 * @param clazz
	 * @return
	 */
	public static @NonNull <T extends SyncObject> List<T> allObjectsOfClass(final Class<T> clazz) {
		String criteria = null;
		return findByCriteria(clazz, criteria);
	}

	/**
	 * Return a new object of the specified class from the given cursor.
	 */
	public static <T extends SyncObject> T newItem(final Class<T> clazz, final Cursor cursor) {
		ContentValues values = new ContentValues();
		DatabaseQueryHelper.cursorRowToContentValues(cursor, values);
		return newItem(clazz, values);
	}

	/**
	 * Return a new object of the specified class from the given contentValues.
	 */
	private static <T extends SyncObject> T newItem(final Class<T> clazz, final ContentValues contentValues) {
		T t = null;
		try {
			// newInstance needs an accessible no-argument constructor. That constructor sets
			// updated_by to the client code, but initialize then replaces all values with the
			// row's, so the stored updated_by wins. Instantiation failures are logged and give
			// null.
			t = clazz.newInstance();
			t.initialize(contentValues);
		}
		catch (final IllegalAccessException e){
            CCLogger.error(TAG, "newItem", "the default constructor is not visible", e);
		}
        catch (final InstantiationException e){
            CCLogger.error(TAG, "newItem", "the instance can not be created", e);
		}
		return t;

	}

	/**
	 * Return the number of objects of the specified class in the DB.
	 * @param clazz
	 * @return
	 */
	public static <T extends SyncObject> long getCount(final Class<T> clazz) {
		return getCount(clazz, null);
	}

	@SuppressWarnings("null")
	/**
	 * Return the number of objects in the DB given an specified table and a where clause.
	 */
	public static <T extends SyncObject> long getCount(final Class<T> clazz, final String where, final String... args) {
		long rowCount = 0;

		// A null class or a query returning no row gives 0.
		if (clazz == null){
			return 0;
		}

		/*
		 * Get the table name for the class
		 */
		String table = EntityMetadata.tableNameForClass(clazz);

		/*
		 * Do we have a where clause?
		 */
		String query = null;
		if(TextUtils.isEmpty(where)){
			// The count is aliased as row_count so it can be read back by that key. The where text
			// is inserted as is, and its ? placeholders are bound from args.
			query = String.format("select count(*) as %s from %s", "row_count", table);
		}else{
			query = String.format("select count(*) as %s from %s where %s", "row_count", table, where);
		}
		List<ContentValues> results = getStorageManager().getDatabaseQueryHelper().resultsForQuery(query, args, getDBContextTypeForClass(clazz));
		if (results.size() > 0) {
			rowCount = results.get(0).getAsLong("row_count");
		}
		return rowCount;
	}

	private static void checkDBAvailability(final @Nullable com.pelnenix.bearing.client.util.db.DBContext dbContext) {
		// A null context passes, and only a context without an event oid is rejected.
		if(dbContext != null && dbContext.getEventOid() == null) {
			throw new DatabaseException("Unable to perform query without a selected event");
		}
	}
	
	private static void checkDBAvailability(final @Nullable DBContext.DBContextType dbContextType) throws DatabaseException {
		// Only event-scoped classes need a selected event. The assert flag tells callers to log
		// briefly.
		if (DBContext.DBContextType.EVENT == dbContextType) {
			if (Event.getSelectedEventJSON() == null) {
				DatabaseException de = new DatabaseException("Unable to perform query without a selected event");
				de.setDbAssert(true);
				throw de;
			}
		}
	}

	// ///////////////////////////////////////////////////////
	// SAVE / INSERT / DELETE / UPDATE
	// ///////////////////////////////////////////////////////

	protected static List<String> jsonFieldsToExcludeOnSerialize(){
		// A new list is built on each call, so a caller can add to it without affecting other
		// calls.
		List<String> dbFieldsToSkip = new ArrayList<String>();
		dbFieldsToSkip.add(OID);
		dbFieldsToSkip.add(PK);
		dbFieldsToSkip.add(CREATED_AT);
		dbFieldsToSkip.add(UPDATED_AT);
		dbFieldsToSkip.add(UPDATED_BY);
		return dbFieldsToSkip;
	}

	/**
	 * Save the object to the DB.
	 * 
	 * If no ID exists, we first lookup the primary key by oid, then call
	 * update(). If that fails, insert()
	 */
	public long save() {
		Date date = new Date();
		return saveWithUpdatedAt(date);
	}

	/**
	 * Save the object to the DB using the provided updatedAt date rather than
	 * current date.
	 * 
	 * @param updatedAt
	 * @return
	 */
	public long saveWithUpdatedAt(final Date updatedAt) {
		/*
		 * Set the updatedAt if necessary
		 */
		if (SyncObject.UPDATED_BY_CLIENT.equals(getUpdatedBy())|| 
            getUpdatedAt() == null) {
			setUpdatedAt(updatedAt);
		}

		/*
		 * See if we have a row already
		 */
		if (getId() <= 0 && getOid() != null) {
			/*
			 * See if we can find it by OID first
			 */
			final long pk = localPkForOid(getClass(), getOid());
			if (pk != -1) {
				setId(pk);
			}
		}

		// The reverse lookup covers an object that has a row id but no oid, so the update below
		// can match its row by oid.
		if (getId() > 0 && getOid() == null) {
			setOid(localOidForPk(getClass(), getId()));
		}

		/*
		 * If we still don't have an OID, generate one
		 */
		if (getOid() == null) {
			setOid(OidGenerator.generateOidString());
		}
		
		long result = 0;

		/*
		 * Update / Insert
		 */
		result = update();
		if (result == 0) {
			/*
			 * Set the created date
			 */
			if(getCreatedAt() == null)
				setCreatedAt(updatedAt);
			
			result = insert();
		}

        return result;
    }

	/**
	 * Simple insertion wrapper
	 *
	 * @return either the row ID of the newly inserted row or -1 if an error
	 *         occurred
	 */
	public long insert() {
		long result = -1;
		try {
			// The live values are passed, not a copy. Any exception is logged and turned into -1.
			result = getStorageManager().getDatabaseQueryHelper().insertOrThrow(getDBContextType(), EntityMetadata.tableNameForClass(getClass()), SyncObject.LAST_SYNC, _contentValues);
		} catch (Exception e) {
			CCLogger.error(TAG, "insert", String.format("insert failed. Exception = %s for class = %s", e.getLocalizedMessage(), getClass()), e);
		}
		return result;
	}

	/**
	 * Simple delete wrapper
	 *
	 * @return the result of the delete, or -1 if the object has no oid
	 */
	public long delete() {
		String oid = getOid();
		long result = -1;
		if (oid != null) {
			result = getStorageManager().getDatabaseQueryHelper().delete(getDBContextType(), EntityMetadata.tableNameForClass(getClass()), SyncObject.OID + " = ?", new String[] { oid });
		}
		return result;
	}

	/**
	 * Delete records of the table for the given class: the rows with the given
	 * oids, or all rows when no oids are given.
	 * 
	 * @param specificRowsToDelete - oids of the rows to delete
	 */
	@SuppressWarnings("static-method")
	public static <T extends SyncObject> long delete(final @NonNull Class<T> clazz, final @Nullable String[] specificRowsToDelete) {
		// Returns -1 without touching the database when an event-scoped class has no selected
		// event or the class has no table.
		DBContext.DBContextType dbContextType = SyncObject.getDBContext(clazz);
		if (dbContextType == null) {
            return -1;
		}
		String tableName = EntityMetadata.tableNameForClass(clazz);
		if (tableName == null) {
			return -1;
		}
		String criteria = null;
		// A null or empty oid array leaves the criteria null, which deletes every row of the
		// class's table. For three oids the criteria reads "oid in (?, ?, ?)".
		if (specificRowsToDelete != null && specificRowsToDelete.length > 0) {
			StringBuilder placeholdersBuilder = new StringBuilder();
			for (int i = 0; i < specificRowsToDelete.length; i++) {
				if (i == 0) {
					placeholdersBuilder.append("?");
				} else {
					placeholdersBuilder.append(", ?");
				}
			}
			
			criteria = String.format("%s in (%s)", OID, placeholdersBuilder.toString());
		}
		return  getStorageManager().getDatabaseQueryHelper().delete(dbContextType, tableName, criteria, specificRowsToDelete);
	}

	protected static <T extends SyncObject> DBContext.DBContextType getDBContext(final @NonNull Class<T> clazz) {
		DBContext.DBContextType dbContextType = getDBContextTypeForClass(clazz);
		if (DBContext.DBContextType.EVENT == dbContextType) {
			// Logs and returns null when an event-scoped class has no selected event, and callers
			// treat null as "do nothing".
			if (Event.getSelectedEvent() == null) {
                CCLogger.error(TAG, "getDBContext", "unable to get context without a selected event.");
				return null;
			}
		}
		return dbContextType;
	}

	/**
	 * Simple update wrapper
	 *
	 * @return number of rows affected or -1 if error
	 */
	public long update() {
		long result = -1;
		String oid = getOid();

		if (oid != null) {
			// The row is matched by oid, so an object without an oid writes nothing and gets -1.
			result = getStorageManager().getDatabaseQueryHelper().update(getDBContextType(), EntityMetadata.tableNameForClass(getClass()), _contentValues, OID + " = ?", new String[] { oid });
		}
		return result;
	}

	/**
	 * Takes the oid the server gave the record (in the response's object under {@code element}) when it differs.
	 */
	protected void adoptServerOid(Object response, String element) {
		// Only a JSONObject response with a nested object under element is read. An oid equal to
		// the current one, or a missing one, leaves the record alone, and failures are logged
		// rather than thrown.
		JSONObject item = response instanceof JSONObject ? ((JSONObject) response).optJSONObject(element) : null;
		String serverOid = item == null ? null : item.optString(OID, null);
		if (serverOid != null && !serverOid.equals(getOid())) {
			try {
				updateWithNewOid(serverOid);
			} catch (Exception e) {
				CCLogger.error(TAG, "adoptServerOid", String.format("Error [response=%s]. Error message = %s", response, e.getLocalizedMessage()), e);
			}
		}
	}

	/**
	 * Update and change the OID of the record
	 * 
	 * @param newOid
	 * @return
	 */
	public long updateWithNewOid(final String newOid) {
		long result = -1;
		// The old oid is read before the new one is put into the values, because the update must
		// match the row under its old oid while writing the new one into it. With no old oid the
		// values still change but nothing is written and -1 is returned.
		String oid = getOid();

		if (newOid != null) {
			_contentValues.put(OID, newOid);
		}

		if (oid != null) {
			result = getStorageManager().getDatabaseQueryHelper().update(getDBContextType(), EntityMetadata.tableNameForClass(getClass()), _contentValues, String.format("%s = ?", OID), new String[] { oid });
		}
		return result;
	}

	/**
	 * Return the pk under which the object with the given oid is stored. If not
	 * found, return -1.
	 * 
	 * @param clazz
	 * @param oid
	 * @return
	 */
	public static long localPkForOid(final Class<? extends SyncObject> clazz, final String oid) {
		SyncObject object = SyncObject.findFirstByOid(clazz, oid);
		return object != null ? object.getId() : -1;
	}

	/**
	 * @return The oid of the syncObject in the local DB or null if not found
	 * 
	 */
	public static String localOidForPk(final Class<? extends SyncObject> clazz, final long pk) {
		// The pk is a long, so only digits end up in the criteria, for example " pk = 5".
		String primaryKeyQuery = " " + PK + " = " + pk;
		SyncObject object = SyncObject.findFirstByCriteria(clazz, primaryKeyQuery);
		return object != null ? object.getOid() : null;
	}

	// ///////////////////////////////////////////////////////
	// GETTERS -- Method name matches that return type
	// ///////////////////////////////////////////////////////

	public Object get(final String field) {
		return _contentValues.get(field);
	}

	/**
	 * Parses a stored JSON array into a list of strings
	 */
	@SuppressWarnings("unchecked")
	public @NonNull List<String> getAsList(final String field) {
		Object o = _contentValues.get(field);
		if (o != null) {
			try {
				// The value must be the JSON array text written by put(field, List), for example
				// ["a","b"]. Parse failures are logged and give an empty list.
				JSONArray json = new JSONArray((String) o);
				return (List<String>) ObjectJSONSerializer.deserializeJSONObject(json);
			} catch (InstantiationException | IllegalAccessException | JSONException e) {
				CCLogger.error(TAG, "deserializeJSONObject", "no value in JSONArray at index", e);
			}
		}

		return Collections.<String>emptyList();
	}

	@NonNull
	public Boolean getAsBoolean(final String field) {
		Boolean b = false;
		Object o = _contentValues.get(field);

		if (o != null) {
			// One-character values are read as flags: "1", "t" or "T" give true and anything else
			// false. An Integer 1 also lands here as "1". Longer values, such as a stored Boolean
			// "true", go through ContentValues.getAsBoolean.
			if (o.toString().length() == 1) {
				// single-character values: "1" or "t" mean true
				b = _contentValues.getAsString(field) != null
                        && (_contentValues.getAsString(field).equals("1") || _contentValues.getAsString(field).equalsIgnoreCase("t"));
			} else {
				b = _contentValues.getAsBoolean(field);
			}
		}

		return b;
	}

	public Double getAsDouble(final String field) {
		return _contentValues.getAsDouble(field);
	}

	public Integer getAsInteger(final String field) {
		return _contentValues.getAsInteger(field);
	}

	public int getAsIntPrimitive(final String field) {
		Integer i = _contentValues.getAsInteger(field);

		// A missing or null value reads as 0, so 0 cannot be told apart from an absent value.
		return i == null ? 0 : i;
	}

	public Long getAsLong(final String field) {
		return _contentValues.getAsLong(field);
	}

	public long getAsLongPrimitive(final String field) {
		Long l = _contentValues.getAsLong(field);

		// A missing or null value reads as 0. save() relies on this to treat a row id of 0 or less
		// as "not stored yet".
		return l == null ? 0 : l;
	}

	@Nullable
	public String getAsString(final String field) {
		return _contentValues.getAsString(field);
	}
	
	public Date getAsUTCDate(final String field) {
		return getDate(field, DateFormatterConstants.UTC_TZ);
	}

	public Date getAsEventDate(final String field) {
		// The result depends on which event is selected when this is called.
		return getDate(field, Event.getSelectedEventTimeZone());
	}

    public Date getDateForTimezone(final String field, final TimeZone timeZone) {
        return getDate(field, timeZone);
    }

	protected String getAsUrl(final String field) {
		String rawUrl = getAsString(field);

		return rawUrl;
	}

	protected Date getDate(final String field, final TimeZone tz) {
		String dateString = getAsString(field);
		return SyncDateHelper.getDate(dateString, tz);
	}

	// //////////////////////////////////////////////////////////
	// SETTERS -- Method name matches the parameter type
	// //////////////////////////////////////////////////////////

	public void put(final String field, final Boolean b) {

		if (b == null) {
			putNull(field);
		} else {
			_contentValues.put(field, b);
		}
	}

	public void put(final String field, final Double d) {

		if (d == null) {
			putNull(field);
		} else {
			_contentValues.put(field, d);
		}
	}

	public void put(final String field, final Integer i) {

		if (i == null) {
			putNull(field);
		} else {
			_contentValues.put(field, i);
		}
	}

	public void put(final String field, final Long l) {

		if (l == null) {
			putNull(field);
		} else {
			_contentValues.put(field, l);
		}
	}

	public void put(final String field, final String s) {
		if (s == null) {
			putNull(field);
		} else {
			_contentValues.put(field, s);
		}
	}

	public void putUTC(final String field, final Date date) {
		put(field, date, DateFormatterConstants.UTC_TZ);
	}

	public void putEventTimeZone(final String field, final Date date) {
		// The stored text depends on which event is selected when this is called.
		put(field, date, Event.getSelectedEventTimeZone());
	}

	public void put(final String field, final Date date, final TimeZone tz) {
		if (date == null) {
			putNull(field);
		} else {
			// Dates are stored as text formatted for the given zone, and getDate must be given the
			// same zone to read them back.
			String dateString = SyncDateHelper.formatForDB(date, tz);
			_contentValues.put(field, dateString);
		}
	}

	public void put(final String field, final List<String> stringArray) {
		if (stringArray == null) {
			putNull(field);
		} else {
			String stringArrayString = new JSONArray(stringArray).toString();
			_contentValues.put(field, stringArrayString);
		}
	}

	protected void putNull(final String field) {
		// Only keys listed by propertyNames() are nulled. A null for any other key leaves whatever
		// value was there before.
		if (propertyNames().contains(field)) {
			_contentValues.putNull(field);
		}
	}

    /**
     * Utility method to copy the UTC date value for a given key from the specified source SyncObject into this object.
     * The original UTC representation of the field value is kept and copied as-is, so no time zone conversion
     * between the source object and this object is needed.
     * @param sourceSyncObject The source SyncObject from which to copy a date value
     * @param sourceSyncObjectDateKey The date field key for the UTC date to be copied from the sourceSyncObject
     * @param thisObjectDateKey The date key into which to write this object
     */
    public void copyDateValueFromSyncObject(SyncObject sourceSyncObject, String sourceSyncObjectDateKey, String thisObjectDateKey) {
        if (sourceSyncObject != null && sourceSyncObjectDateKey != null && thisObjectDateKey != null) {
            Date sourceObjectNSDate = sourceSyncObject.getAsUTCDate(sourceSyncObjectDateKey);
            // A missing source date leaves this object's field unchanged instead of nulling it.
            if (sourceObjectNSDate == null) {
                return;
            }

            this.putUTC(thisObjectDateKey, sourceObjectNSDate);
        }
    }

	// //////////////////////////////////////////////////////////
	// REFLECTION
	// //////////////////////////////////////////////////////////

	@Override
	public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
		// LinkedHashMap keeps the columns in the order they are put.
		final LinkedHashMap<String, Class<?>> propertyNamesAndTypes = new LinkedHashMap<String, Class<?>>();
		propertyNamesAndTypes.put(PK, Integer.class);
		propertyNamesAndTypes.put(OID, String.class);
		propertyNamesAndTypes.put(CREATED_AT, Date.class);
		propertyNamesAndTypes.put(UPDATED_AT, Date.class);
		propertyNamesAndTypes.put(UPDATED_BY, String.class);
		propertyNamesAndTypes.put(LAST_SYNC, Date.class);
		return propertyNamesAndTypes;
	}

	public Set<String> propertyNamesForUTCDateColumns() {
		final HashSet<String> propertyNames = new HashSet<String>();
		propertyNames.add(CREATED_AT);
		propertyNames.add(UPDATED_AT);
		propertyNames.add(LAST_SYNC);
		return propertyNames;
	}

	// //////////////////////////////////////////////////////////
	// ASSET LOOKUPS
	// //////////////////////////////////////////////////////////

	@NonNull
	public List<Asset> assetsOfType(final String assetType) {
		String tableName = EntityMetadata.tableNameForClass(getClass());

		// preserve the order of the parameters
		String criteria = String.format("%s LIKE ? and %s =? and %s LIKE ?",
				"entity_table_name",
				"entity_record_oid", "asset_type");

        // For documents the ORDER BY clause is appended to the criteria text itself, sorting by
        // caption without regard to case.
        if (assetType.equals("DOCUMENT")) {
            criteria = criteria.concat(String.format(" ORDER BY %s COLLATE NOCASE ASC", "caption"));
        }

		// The asset type is wrapped in % for LIKE, so "IMAGE" would match both IMAGE_MAIN and
		// IMAGE_DETAIL. The argument order must follow the placeholders in the criteria.
		String[] criteriaArgs = new String[] { tableName, getOid(),"%" + assetType + "%" };
		return findByCriteria(Asset.class, criteria, criteriaArgs);
	}

	@Nullable
	public Asset firstAssetOfType(String assetType) {
		/*
		 * Entity Table Name
		 */
		String entityTableName = EntityMetadata.tableNameForClass(getClass());

		/*
		 * Get the list of assets of the specified type
		 */
		String assetName = assetType;
		String criteria = " entity_table_name LIKE ? and entity_record_oid = ? and asset_type LIKE ?\t";
		
		return findFirstByCriteria(Asset.class, criteria, String.valueOf(entityTableName), String.valueOf(getOid()),
				"%" + assetName + "%");
	}

	@Nullable
	public Asset imageMainAsset() {
		return firstAssetOfType("IMAGE_MAIN");
	}

	@NonNull
	public List<Asset> imageDetailAssets() {
		return assetsOfType("IMAGE_DETAIL");
	}

	@NonNull
	public List<Asset> documentAssets() {
		return assetsOfType("DOCUMENT");
	}

	// //////////////////////////////////////////////////////////
	// Diffing
	// //////////////////////////////////////////////////////////

	/**
	 * Return true if the given attribute is one of "pk", "created_at",
	 * "updated_at", "updated_by" or "last_sync".
	 * 
	 * @param attribute
	 * @return
	 */
	protected boolean isIgnorableColumn(final String attribute) {
		return TextUtils.equals(attribute, PK) || TextUtils.equals(attribute, CREATED_AT) || TextUtils.equals(attribute, UPDATED_AT) || TextUtils.equals(attribute, UPDATED_BY) || TextUtils.equals(attribute, LAST_SYNC);
	}

	/**
	 * Does the given object have the same values as this object. Do not compare
	 * pk, created_at, updated_at, updated_by or last_sync.
	 *
	 * @param syncObjectToCompare
	 * @return
	 */
	public boolean sameAs(final SyncObject syncObjectToCompare) {
		if (syncObjectToCompare == null) {
			return false;
		}

		if (syncObjectToCompare == this) {
			return true;
		}

        Set<String> propertyNames = propertyNames();
        // Every listed property except the system columns is compared, oid included. Booleans go
        // through getAsBoolean, so "1" and true match. Everything else is compared as strings, and
        // two nulls count as equal.
        for (String attr : propertyNames) {
            /*
             * ignore system properties
             */
            if (isIgnorableColumn(attr)) {
            	continue;
            }

            boolean theSame = true;

            /*
             * Boolean compare
             */
            if (this.propertyType(attr).equals(Boolean.class)) {
                boolean thisValue = this.getAsBoolean(attr);
                boolean attributeValue = syncObjectToCompare.getAsBoolean(attr);
                theSame = attributeValue == thisValue;
            }
            /*
             * String compare
             */
            else {
                String thisValue = this.getAsString(attr);
                String attributeValue = syncObjectToCompare.getAsString(attr);
                if (thisValue == null && attributeValue != null || thisValue != null && attributeValue == null) {
                    theSame = false;
                } else if (attributeValue != null & thisValue != null) {
                    theSame = attributeValue.compareTo(thisValue) == 0;
                }
            }

            /*
             * easy optimization
             */
            if (!theSame){
                return false;
            }
        }

		/*
		 * Same
		 */
		return true;
	}

	/**
	 * Has this object changed compared to the stored copy?
	 * 
	 * @return
	 */
	public boolean hasChanged() {
		SyncObject fetchedSyncObject = findFirstByOid(getClass(), getOid());
		// A record with no stored row, or with no oid, always counts as changed.
		return fetchedSyncObject == null || !sameAs(fetchedSyncObject);
	}

	// ///////////////////////////////////////////////////////
	// PARCELABLE METHODS
	// ///////////////////////////////////////////////////////

	/**
	 * Called from any subclass's Parcelable implementation
	 * Do not call this method directly
	 * @param dest The Parcel to write to
	 * @param flags Any flags to control the write action
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		// Writes only the content values, and readFromParcel and the Parcel constructor read them
		// back.
		dest.writeParcelable(_contentValues, 0);
	}

	// ///////////////////////////////////////////////////////
	// DESCRIPTION
	// ///////////////////////////////////////////////////////

	protected String getFormattedValue(String property){
		return String.format("%s : %s", property, get(property));
	}

	protected String getFormattedValues(String... properties){
		StringBuilder sb = new StringBuilder();
		// For "oid" and "pk" this gives, for example, "oid : abc, pk : 5".
		for (String value : properties) {
			if(sb.length() > 0)
				sb.append(", ");

			sb.append(getFormattedValue(value));
		}

		return sb.toString();
	}

	// ///////////////////////////////////////////////////////
	// EQUALS & HASH CODE
	// ///////////////////////////////////////////////////////

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality rest only on oid and context type, so two objects for the same record
		// with different field values are equal.
		result = (prime * result) + ((getOid() == null) ? 0 : getOid().hashCode());
		result = (prime * result) + ((_dbContextType == null) ? 0 : _dbContextType.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// An object without an oid is equal only to itself, even if another has identical values.
		if (getOid() == null) {
			return false;
		}

		SyncObject other = (SyncObject) obj;
		if (!getOid().equals(other.getOid())) {
			return false;
		}

		if (_dbContextType != other._dbContextType) {
			return false;
		}

		return true;
	}

	// ///////////////////////////////////////////////////////
	// OTHER
	// ///////////////////////////////////////////////////////

    /**
     * Restore a list of objects from a Parcelable array based on the type of Parcelable objects contained by the array.
     *
     * @param parcelable A generated parcelable array sourced from a {@link Parcelable#writeToParcel} call
     * @param clazz The type of objects contained by the array (and, therefore, the returned list)
     * @param <T> The type of the return list, and also the type of the Parcelable array, since they are the same
     * @return A list of objects parsed from the incoming Parcelable array
     */
    @NonNull
    public static <T> List<T> restoreObjectFromParcelableArray(@NonNull Parcelable[] parcelable, Class<T> clazz) {
        List<T> returnValues = new ArrayList<T>(parcelable.length);

        for (Parcelable p : parcelable) {
            // Elements of other types, and null elements, are skipped, so the list can be shorter
            // than the array.
            if (clazz.isInstance(p)) {
                returnValues.add((T) p);
            }
        }

        return returnValues;
    }
}
