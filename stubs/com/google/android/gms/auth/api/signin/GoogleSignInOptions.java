/* Stand-in for Google sign-in (not served): plain; the account is the one the sign-in result intent carries. See README. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {}

        /**
         * Ignored, unlike the real builder, which records the requested scopes.
         */
        public Builder requestEmail() { return this; }

        public Builder requestProfile() { return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
