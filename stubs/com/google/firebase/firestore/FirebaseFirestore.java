/* Stand-in for the Cloud Firestore client (not served): the real work against the stand-in server, whose document tree it reads over HTTP (stubs/standin). See README. */
package com.google.firebase.firestore;

import android.content.Context;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    final String rootUrl;

    private FirebaseFirestore(String rootUrl) { this.rootUrl = rootUrl; }

    /** Reads its root from the app's string setting "firestore_url", as Firebase reads its options from resources. */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                String url = app.getString(app.getResources().getIdentifier("firestore_url", "string", app.getPackageName()));
                instance = new FirebaseFirestore(url.endsWith("/") ? url : url + "/");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        // Only strips leading slashes; the real client throws IllegalArgumentException for a path
        // that does not name a collection.
        return new CollectionReference(this, collectionPath.replaceAll("^/+", ""));
    }
}
