/* Stand-in for Google sign-in (not served): plain; the account is the one the sign-in result intent carries. See README. */
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    public Status(boolean success) { this.success = success; }

    public boolean isSuccess() { return success; }
}
