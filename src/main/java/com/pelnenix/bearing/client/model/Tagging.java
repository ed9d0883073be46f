/*
 * Model for rows of the "taggings" table. Each row links one tag (tag_oid) to one record,
 * identified by its table name and record oid. Tag.getRelatedTagsForEntity selects tag_oid values
 * from this table by those two columns. Values live in SyncObject's property map under their
 * column names.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "taggings")
public class Tagging extends SyncObject
{
    /**
     * Declares the three link columns on top of the parent's columns; propertyNames and
     * propertyType rebuild this map on every call.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes()
    {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put( "entity_table_name", String.class );
        propertyNamesAndTypes.put( "entity_record_oid", String.class );
        propertyNamesAndTypes.put( "tag_oid", String.class );
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames()
    {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType( String propertyName )
    {
        return propertyNamesAndTypes().get( propertyName );
    }

    public Tagging()
    {
    }

    public String getEntityTableName()
    {
        return getAsString( "entity_table_name" );
    }

    public void setEntityTableName( String value )
    {
        put ( "entity_table_name", value );
    }

    public String getEntityRecordOid()
    {
        return getAsString( "entity_record_oid" );
    }

    public void setEntityRecordOid( String value )
    {
        put ( "entity_record_oid", value );
    }

    public String getTagOid()
    {
        return getAsString( "tag_oid" );
    }

    public void setTagOid( String value )
    {
        put ( "tag_oid", value );
    }

    @Override
    public String toString()
    {
        return "Tagging" +
               " oid=" + getOid() +
               " entityTableName=" + getEntityTableName() +
               " entityRecordOid=" + getEntityRecordOid() +
               " tagOid=" + getTagOid();
    }
}
