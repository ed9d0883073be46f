/*
 * Records one synced entity's deletion as a table name plus record oid, kept under two property
 * keys. from() builds one from any SyncObject. During deserialization the JSON keys are mapped to
 * columns through getMappingFrom, and appendExtraDeserializedValues then normalizes the table
 * name. deleteLocalItem resolves a model class from that table name, finds the record by oid and
 * deletes it. For activities it also deletes the matching reminder and schedule item.
 */
package com.pelnenix.bearing.client.model.sync;

import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.DatabaseTable;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.net.objectiveresource.ClassUtility;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

@DatabaseTable(tableName = "deleted_items")
public class DeletedItem extends SyncObject implements AggregateMappable {

	/**
	 * Each pair maps a JSON key to a column: for example a JSON "entity_oid" value fills the
	 * "entity_record_oid" column.
	 */
	private static String[][] jsonToColumnMap 
		= {
			{
				"entity_type",
				"entity_table_name"
			},		
			{
				"entity_oid",
				"entity_record_oid"
			}
	};

	/**
	 * Copies the object's oid and the table name derived from its class; the returned item is not
	 * saved here.
	 */
	public static DeletedItem from (SyncObject ccObject) {

		DeletedItem deletedObject = new DeletedItem();

		deletedObject.setEntityRecordOid(ccObject.getOid());
		deletedObject.setEntityTableName(EntityMetadata.tableNameForClass(ccObject.getClass()));

		return deletedObject;
	}

	/**
	 * Adds two string columns to the parent's properties; propertyNames and propertyType both read
	 * from this method, so a new column only needs adding here.
	 */
	public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() { 

		LinkedHashMap<String, Class<?>> propertyTypes = super.propertyNamesAndTypes();

		propertyTypes.put("entity_table_name", String.class);
		propertyTypes.put("entity_record_oid", String.class);

		return propertyTypes;
	}

	public Set<String> propertyNames() {

		return propertyNamesAndTypes().keySet();
	}

	public Class<?> propertyType(String name) {

		LinkedHashMap<String, Class<?>> propertyTypes = propertyNamesAndTypes();
		
		return propertyTypes.get(name);
	}

	public String getEntityTableName() { return getAsString("entity_table_name"); }
	public void setEntityTableName(String entityTableName) { 
		put("entity_table_name", entityTableName);
	}

	public String getEntityRecordOid() { return getAsString("entity_record_oid"); }
	public void setEntityRecordOid(String entityTableOid) { 
		put("entity_record_oid", entityTableOid);
	}

	public void deleteLocalItem() {
		String tableName = getEntityTableName();
		// Every compass entity type is handled as the single compass_items table before the model
		// class is looked up.
		if (CompassItem.isCompassEntityType(tableName)) {
			tableName = "compass_items";
		}

		// When no class resolves for the table name, itemType is null and nothing is deleted.
		Class<?> itemType = ClassUtility.classWithRelativeString(ClassUtility.modelClassNameForTableName(tableName));

		if (itemType != null) {
			// Looks up the record by the stored oid; if no record matches, nothing is deleted.
			SyncObject object = SyncObject.findFirstByOid((Class<? extends SyncObject>) itemType, getEntityRecordOid());
			if (object != null) {
				object.delete();

				// Activities have these other table entries that are essentially 
				// children of sorts. They need to be removed as well.
				if (tableName.equals("activities")) {
					cleanupDependentItemsActivity((Session)object);
				}
			}
		}
	}

	/**
	 * Deletes the reminder and the schedule item found for the activity; either one may be absent
	 * and is then skipped.
	 */
	protected void cleanupDependentItemsActivity(Session activity) {

		Reminder reminder = Reminder.reminderForRemindable(activity);
		if (reminder != null) { 
			reminder.delete();
		}
		
		ScheduleItem scheduleItem = ScheduleItem.scheduleItemForActivity(activity);
		if (scheduleItem != null) {
			scheduleItem.delete();
		}
	}
	
	@Override
	public String toString() {
		return "DeletedItem: " + getEntityTableName() + " -- " + getEntityRecordOid();
	}
	
	

	/* Interface * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	public String[][] getMappingFrom(String dataFormatKey) {

		return jsonToColumnMap;
	}

	/**
	 * If tableNameForClassName returns null, the stored value is kept unchanged.
	 */
	public void appendExtraDeserializedValues(JSONObject json, String dataFormatKey) {

		// Normalize the table name in case an entity type code was stored.
		String entityType = getEntityTableName();
		String tableName = com.pelnenix.bearing.client.model.EntityMetadata.tableNameForClassName(entityType);
		
		if (tableName != null) {
			setEntityTableName(tableName);
		}
	}
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
}
