/* Stand-in for the Firebase Storage client (not served): the real work over HTTP against the stand-in server's storage (stubs/standin). See README. */
package com.google.firebase.storage;

public class FirebaseStorage {
    private final String bucketUrl;

    /**
     * Each getInstance call builds a new instance here; the real client keeps one per bucket.
     */
    private FirebaseStorage(String bucketUrl) {
        this.bucketUrl = bucketUrl.endsWith("/") ? bucketUrl : bucketUrl + "/";
    }

    /** url is the bucket on the stand-in server, e.g. http://127.0.0.1:8765/storage/cards/ */
    public static FirebaseStorage getInstance(String url) { return new FirebaseStorage(url); }

    public StorageReference getReference() { return new StorageReference(bucketUrl, ""); }
}
