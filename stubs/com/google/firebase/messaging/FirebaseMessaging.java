/* Stand-in for Firebase Cloud Messaging (not served): plain; the token task gives a generated token. See README. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    /**
     * A random token per process that no server has registered, unlike the real one.
     */
    private final String token = "standin-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() { return instance; }

    public Task<String> getToken() { return Tasks.forResult(token); }
}
