/* Stand-in for Google sign-in (not served): plain; the account is the one the sign-in result intent carries. See README. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
