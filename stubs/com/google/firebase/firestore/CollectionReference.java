/* Stand-in for the Cloud Firestore client (not served): the real work against the stand-in server, whose document tree it reads over HTTP (stubs/standin). See README. */
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null, null);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
