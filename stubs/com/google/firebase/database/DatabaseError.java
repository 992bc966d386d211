// Stand-in for Firebase Realtime Database's DatabaseError, which no registry here serves. The
// in-memory stand-in never fails a read, so nothing creates one.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
