// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database):
// thrown when a value cannot be mapped to or from the app's classes, and by DatabaseError.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
