/* Stand-in for Google sign-in (not served): plain; the account is the one the sign-in result intent carries. See README. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
