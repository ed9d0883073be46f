/*
 * Model for rows of the "tags" table, holding a name and a tag type in SyncObject's property map,
 * and passable between Android components as a Parcelable. getRelatedTagsForEntity finds the tags
 * of one record through the taggings table, whose rows link a tag_oid to an entity table name and
 * record oid.
 */
package com.pelnenix.bearing.client.model;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "tags")
public class Tag extends SyncObject implements Parcelable
{
    /**
     * Adds the two tag columns to the parent's map. propertyNames and propertyType call this again
     * on each use, so their answers always include the parent's columns too.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes()
    {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put( "name", String.class );
        propertyNamesAndTypes.put( "tag_type", String.class );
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

    public Tag()
    {
    }

    /**
     * Restores the stored values from the parcel through SyncObject; CREATOR builds instances with
     * this constructor.
     */
    public Tag( Parcel in )
    {
        super( in );
    }

    public String getName()
    {
        return getAsString( "name" );
    }

    public void setName( String value )
    {
        put( "name", value );
    }

    public String getTagType()
    {
        return getAsString( "tag_type" );
    }

    public void setTagType( String value )
    {
        put( "tag_type", value );
    }

    @NonNull
    public static List<Tag> getRelatedTagsForEntity(String entityTableName, String entityRecordOid, String sortDiscriminator)
    {
        // A null or empty table name or record oid returns an immutable empty list without
        // querying.
        if (TextUtils.isEmpty(entityTableName) || TextUtils.isEmpty(entityRecordOid))
        {
            return Collections.emptyList();
        }

        // Both values are quoted and escaped by sqlEscapeString; e.g. table "sessions" and oid
        // "a1" give " oid IN (SELECT tag_oid FROM taggings WHERE entity_table_name='sessions' AND
        // entity_record_oid='a1')".
        String query = String.format(" %s IN (SELECT %s FROM %s WHERE %s=%s AND %s=%s)",
                                     "oid",
                                     "tag_oid",
                                     "taggings",
                                     "entity_table_name", DatabaseUtils.sqlEscapeString(entityTableName),
                                     "entity_record_oid", DatabaseUtils.sqlEscapeString(entityRecordOid));

        // sortDiscriminator is passed unchanged to findByCriteria to order the results.
        return findByCriteria(Tag.class, query, sortDiscriminator);
    }

    @Override
    public String toString()
    {
        return "Tag" +
               " oid=" + getOid() +
               " name=" + getName() +
               " tagType=" + getTagType();
    }

    // Parcelable

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>()
    {
        @Override
        public Tag createFromParcel( Parcel in )
        {
            return new Tag( in );
        }

        @Override
        public Tag[] newArray( int size )
        {
            return new Tag[size];
        }
    };
}
