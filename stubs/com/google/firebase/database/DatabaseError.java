/* Stand-in for the Firebase Realtime Database client (not served): the real work over REST against the stand-in server (stubs/standin). See README. */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
