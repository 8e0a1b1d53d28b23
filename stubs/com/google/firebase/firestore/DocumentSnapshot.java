/* Stand-in for the Cloud Firestore client (not served): the real work against the stand-in server, whose document tree it reads over HTTP (stubs/standin). See README. */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() { return data != null; }

    public String getId() { return id; }

    /** A HashMap of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() { return data; }
}
