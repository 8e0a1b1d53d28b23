/* Stand-in for the Firebase Storage client (not served): the real work over HTTP against the stand-in server's storage (stubs/standin). See README. */
package com.google.firebase.storage;

/**
 * Unlike the real UploadTask, this is no task and only holds the snapshot type.
 */
public class UploadTask {
    public static class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) { this.bytesTransferred = bytesTransferred; }

        public long getBytesTransferred() { return bytesTransferred; }
    }
}
