/* Stand-in for the Firebase Realtime Database client (not served): the real work over REST against the stand-in server (stubs/standin). See README. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
