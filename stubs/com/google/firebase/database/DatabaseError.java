// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database). The
// local database has no security rules, so it never refuses a read; the class carries what a
// listener's onCancelled would be given.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
