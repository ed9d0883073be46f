package com.pelnenix.exception;

/**
 * @exclude
 * The DatabaseException is thrown whenever an error occurs related to the database.
 */
public class DatabaseException extends RuntimeException {
    /**
     * Defaults to false. Callers can read it either directly or through the accessors.
     */
    public boolean dbAssert;

    public boolean isDbAssert() {
        return dbAssert;
    }

    public void setDbAssert(boolean dbAssert) {
        this.dbAssert = dbAssert;
    }

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
