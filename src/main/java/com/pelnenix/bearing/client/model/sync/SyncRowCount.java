/*
 * Holds one table's sync counts for new, updated and deleted rows, plus the URLs for fetching its
 * changes and deletions. Its property map starts empty rather than from the parent's and lists six
 * columns. The getters and setters read and write plain Java fields. totalSyncCount adds the three
 * counts together.
 */
package com.pelnenix.bearing.client.model.sync;

import com.pelnenix.bearing.client.model.SyncObject;

import java.util.LinkedHashMap;
import java.util.Set;

public class SyncRowCount extends SyncObject {

	public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() { 

		LinkedHashMap<String, Class<?>> propertyTypes = new LinkedHashMap<String, Class<?>>();

		propertyTypes.put("table_name", String.class);
		propertyTypes.put("new_count", Integer.class);
		propertyTypes.put("updated_count", Integer.class);
		propertyTypes.put("deleted_count", Integer.class);
		propertyTypes.put("changes_url", String.class);
		propertyTypes.put("deletions_url", String.class);
		
		return propertyTypes;
	}
	
	public Set<String> propertyNames() {

		return propertyNamesAndTypes().keySet();
	}
	
	public Class<?> propertyType(String name) {

		LinkedHashMap<String, Class<?>> propertyTypes = propertyNamesAndTypes();
		
		return propertyTypes.get(name);
	}
	
	String _tableName;
	/**
	 * Counts default to 0, so totalSyncCount works before any setter runs; setting a count to null
	 * makes totalSyncCount throw a NullPointerException when unboxing.
	 */
	Integer _newCount = 0;
	Integer _updatedCount = 0;
	Integer _deletedCount = 0;
	
	String _changesUrl;
	String _deletionsUrl;
	
	public String getTableName() 			{ return _tableName; }
	public void setTableName(String in) 	{ _tableName = in;	}
	
	public Integer getNewCount() 			{ return _newCount; }
	public void setNewCount(Integer in) 	{ _newCount = in; }

	public Integer getUpdatedCount() 		{ return _updatedCount; }
	public void setUpdatedCount(Integer in) { _updatedCount = in; }

	public Integer getDeletedCount() 		{ return _deletedCount; }
	public void setDeletedCount(Integer in) { _deletedCount = in; }

	public String getChangesUrl() 			{ return _changesUrl; }
	public void setChangesUrl(String in) 	{ _changesUrl = in; }

	public String getDeletionsUrl() 		{ return _deletionsUrl; }
	public void setDeletionsUrl(String in)  { _deletionsUrl = in; }
	
	/**
	 * For example, 2 new, 3 updated and 1 deleted give 6.
	 */
	public Integer totalSyncCount() 		{ return _deletedCount + _newCount + _updatedCount; }
	
	public String toString () {

		return	" oid="		+ getOid()
				+ " table="	+ getTableName()
				+ " new("	+ getNewCount() + ")"
				+ " updated (" + getUpdatedCount() + ")"
				+ " deleted (" + getDeletedCount() + ")"
				+ " deletionsUrl=" + getDeletionsUrl()
				+ " changesUrl=" + getChangesUrl();
	}
}
