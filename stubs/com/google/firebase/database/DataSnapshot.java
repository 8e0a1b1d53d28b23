/* Stand-in for the Firebase Realtime Database client (not served): the real work over REST against the stand-in server (stubs/standin). See README. */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) { this.value = value; }

    /** Maps, lists, String, Long for whole numbers, Double, Boolean, or null where nothing is. */
    public Object getValue() { return value; }
}
