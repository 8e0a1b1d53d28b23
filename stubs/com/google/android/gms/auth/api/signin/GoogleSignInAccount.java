/* Stand-in for Google sign-in (not served): plain; the account is the one the sign-in result intent carries. See README. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }
}
