/* Stand-in for the Firebase Realtime Database client (not served): the real work over REST against the stand-in server (stubs/standin). See README. */
package com.google.firebase.database;

import java.util.Map;
import java.util.Random;

import standin.Http;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();

    private final String root;
    private final String path;

    DatabaseReference(String root, String path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(root, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A new child under a time-ordered key, made on the client as the real one does. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        long now = System.currentTimeMillis();
        // Keys made in one millisecond may sort out of order, as the tail is random each time; the
        // real client increments the previous tail.
        for (int i = 0; i < 8; i++, now /= 64) key.insert(0, PUSH_CHARS.charAt((int) (now % 64)));
        for (int i = 0; i < 12; i++) key.append(PUSH_CHARS.charAt(random.nextInt(64)));
        return child(key.toString());
    }

    public void setValue(Object value) {
        // A failed write is never reported here, unlike the real client.
        Http.call("PUT", url(), Http.toJson(value), (code, body) -> { });
    }

    public void updateChildren(Map<String, Object> update) {
        Http.call("PATCH", url(), Http.toJson(update), (code, body) -> { });
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Http.call("GET", url(), null, (code, body) -> {
            if (code == 200) listener.onDataChange(new DataSnapshot(Http.parse(body)));
            else listener.onCancelled(new DatabaseError(new String(body)));
        });
    }

    private String url() {
        return root + path.replace(" ", "%20") + ".json";
    }
}
