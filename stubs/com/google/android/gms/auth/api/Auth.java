/* Stand-in for Google sign-in (not served): plain; the account is the one the sign-in result intent carries. See README. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = new Object();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {}

    public static final class GoogleSignInApi {
        /** The host answers this intent with the extras "email" and "displayName" of the account. */
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        public PendingResult<Status> signOut(GoogleApiClient client) {
            // Always reports success without changing anything, unlike the real sign-out.
            return new PendingResult<>(new Status(true));
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra("email");
            return new GoogleSignInResult(email == null ? null
                    : new GoogleSignInAccount(email, data.getStringExtra("displayName")));
        }
    }
}
