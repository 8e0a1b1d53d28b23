/* Stand-in for the Cloud Firestore client (not served): the real work against the stand-in server, whose document tree it reads over HTTP (stubs/standin). See README. */
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

/**
 * Only iteration is offered; the real snapshot also has getDocuments, size and isEmpty.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) { this.documents = documents; }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() { return documents.iterator(); }
}
