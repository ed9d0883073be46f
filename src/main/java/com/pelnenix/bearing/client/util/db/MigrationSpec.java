package com.pelnenix.bearing.client.util.db;

/**
 * What {@link EventDatabaseMigrationUtility} makes sure of in an event database. This spec is for the
 * database as the server builds it (downloaded or bundled): it must have the metadata tables the model layer
 * maps tables to classes with ({@code EntityMetadata}). {@link NativeSpec} is for the native app's own columns.
 */
public class MigrationSpec {

    /** @return the tables the database must have to be used */
    public String[] getRequiredTables() {
        return new String[]{"md_entities", "md_views"};
    }

    /** @return the columns to add where their table exists without them: {table, column, column definition} */
    public String[][] getAddedColumns() {
        return new String[0][];
    }

    /**
     * The columns the app itself reads and writes in server-built tables, which a database built for an older
     * app version may lack (the same ones {@link DatabaseQueryHelper} adds on demand).
     */
    public static class NativeSpec extends MigrationSpec {

        @Override
        public String[] getRequiredTables() {
            return new String[0];
        }

        @Override
        public String[][] getAddedColumns() {
            return new String[][]{
                    {"contacts", "is_linkedin_connection", "boolean DEFAULT ('f')"},
                    {"attendees", "ident", "varchar(255)"}
            };
        }
    }
}
