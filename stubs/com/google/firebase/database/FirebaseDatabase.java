/* Stand-in for the Firebase Realtime Database client (not served): the real work over REST against the stand-in server (stubs/standin). See README. */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() { return instance; }

    /** url is the database root, e.g. http://127.0.0.1:8765/db/ */
    public DatabaseReference getReferenceFromUrl(String url) {
        // Accepts any URL as the root; the real one rejects a URL of another database.
        return new DatabaseReference(url.endsWith("/") ? url : url + "/", "");
    }
}
