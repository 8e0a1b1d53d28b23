/* Stand-in for the Cloud Firestore client (not served): the real work against the stand-in server, whose document tree it reads over HTTP (stubs/standin). See README. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.Http;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final String whereField;
    private final Object whereValue;
    private final String orderField;

    Query(FirebaseFirestore firestore, String path, String whereField, Object whereValue, String orderField) {
        this.firestore = firestore;
        this.path = path;
        this.whereField = whereField;
        this.whereValue = whereValue;
        this.orderField = orderField;
    }

    public Query whereEqualTo(String field, Object value) {
        // Replaces any earlier filter, whereas the real client combines chained filters.
        return new Query(firestore, path, field, value, orderField);
    }

    /** Ascending; as in Firestore, documents without the field are left out. */
    public Query orderBy(String field) {
        return new Query(firestore, path, whereField, whereValue, field);
    }

    @SuppressWarnings("unchecked")
    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        Http.call("GET", firestore.rootUrl + path + ".json", null, (code, body) -> {
            if (code != 200) {
                source.setException(new IOException("query failed: " + code));
                return;
            }
            Object value = Http.parse(body);
            List<QueryDocumentSnapshot> documents = new ArrayList<>();
            if (value instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    if (!(e.getValue() instanceof Map)) continue;
                    Map<String, Object> data = (Map<String, Object>) e.getValue();
                    // Compares string forms, so 1 matches "1", which the real client would not
                    // match.
                    if (whereField != null && !String.valueOf(whereValue).equals(String.valueOf(data.get(whereField)))) continue;
                    if (orderField != null && !data.containsKey(orderField)) continue;
                    documents.add(new QueryDocumentSnapshot(e.getKey(), data));
                }
            }
            // Orders by string form, so 10 sorts before 9, unlike Firestore, which orders numbers
            // by value.
            Collections.sort(documents, (a, b) -> orderField == null ? a.getId().compareTo(b.getId())
                    : String.valueOf(a.getData().get(orderField)).compareTo(String.valueOf(b.getData().get(orderField))));
            source.setResult(new QuerySnapshot(documents));
        });
        return source.getTask();
    }
}
