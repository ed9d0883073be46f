/*
 * Maps an external_links row with a display name, the table name and record oid of the entity it
 * belongs to, and a type string. It extends Navigable and stores its values through inherited
 * key-value accessors.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "external_links")
public class ExternalLink extends Navigable {

	@Override
	public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
		// The four columns are appended after the inherited ones, and propertyNames and
		// propertyType both derive from this map.
		LinkedHashMap<String, Class<?>> propNames = super.propertyNamesAndTypes();
		propNames.put("display_name", String.class);
		propNames.put("entity_table_name", String.class);
		propNames.put("entity_record_oid", String.class);
		propNames.put("type", String.class);
		return propNames;
	}

	@Override
	public Set<String> propertyNames() {
		return propertyNamesAndTypes().keySet();
	}

	@Override
	public Class<?> propertyType(final String propertyName) {
		return propertyNamesAndTypes().get(propertyName);
	}
	
	public String getEntityTableName() {
		return getAsString("entity_table_name");
	}
	
	public void setEntityTableName(final String newValue) {
		put("entity_table_name", newValue);
	}

	public String getEntityRecordOid() {
		return getAsString("entity_record_oid");
	}

	public void setEntityRecordOid(final String newValue) {
		put("entity_record_oid", newValue);
	}
	
	/**
	 * The note text accessors read and write the type column.
	 */
	public String getNoteText() {
		return getAsString("type");
	}

	public void setNoteText(final String newValue) {
		put("type", newValue);
	}

	public String getDisplayName() {
		return getAsString("display_name");
	}

	public void setDisplayName(final String newValue) {
		put("display_name", newValue);
	}

	@Override
	public String toString() {	
		// Shows only the oid, labelled coid, and the display name.
		return " coid=" + getOid() + " displayName=" + getDisplayName();
	}

}
