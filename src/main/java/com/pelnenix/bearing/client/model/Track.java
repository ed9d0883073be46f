/*
 * Model for rows of the "tracks" table, holding a name, a description, a color and a sequence
 * number in SyncObject's property map under those column names. It offers typed getters and
 * setters and a short toString for logging.
 */
package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "tracks")
public class Track extends SyncObject
{
    /**
     * Adds the four track columns to the parent's columns; color and sequence_number are declared
     * with the Integer type.
     */
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes()
    {
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put( "name", String.class );
        propertyNamesAndTypes.put( "track_description", String.class );
        propertyNamesAndTypes.put( "color", Integer.class );
        propertyNamesAndTypes.put( "sequence_number", Integer.class );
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

    public Track() {}

    public String getName()
    {
        return getAsString( "name" );
    }

    public void setName( String value )
    {
        put ( "name", value );
    }

    public String getTrackDescription()
    {
        return getAsString( "track_description" );
    }

    public void setTrackDescription( String value )
    {
        put ( "track_description", value );
    }

    public String getColor()
    {
        return getAsString( "color" );
    }

    public void setColor( String value )
    {
        put ( "color", value );
    }

    /**
     * Reads the value as a primitive int through getAsIntPrimitive.
     */
    public int getSequenceNumber()
    {
        return getAsIntPrimitive( "sequence_number" );
    }

    /**
     * Takes a boxed Integer, so null can be put as the value.
     */
    public void setSequenceNumber( Integer value )
    {
        put ( "sequence_number", value );
    }

    @Override
    public String toString()
    {
        return " oid=" + getOid() +
               " name=" + getName() +
               " sequence=" + getSequenceNumber();
    }
}
