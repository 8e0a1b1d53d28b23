/* Stand-in for the Cloud Firestore client (not served): the real work against the stand-in server, whose document tree it reads over HTTP (stubs/standin). See README. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.Map;

import standin.Http;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @SuppressWarnings("unchecked")
    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        Http.call("GET", firestore.rootUrl + path + ".json", null, (code, body) -> {
            if (code != 200) {
                // Failures come as IOException, not the FirebaseFirestoreException the real client
                // gives.
                source.setException(new IOException("get failed: " + code));
                return;
            }
            Object value = Http.parse(body);
            source.setResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                    value instanceof Map ? (Map<String, Object>) value : null));
        });
        return source.getTask();
    }
}
