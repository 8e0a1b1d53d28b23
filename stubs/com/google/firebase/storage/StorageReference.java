/* Stand-in for the Firebase Storage client (not served): the real work over HTTP against the stand-in server's storage (stubs/standin). See README. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.net.URLEncoder;

import standin.Http;

public class StorageReference {
    private final String bucketUrl;
    private final String path;

    StorageReference(String bucketUrl, String path) {
        this.bucketUrl = bucketUrl;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucketUrl, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Returns a plain Task, not the real UploadTask, so there is no progress, pause or cancel.
     */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        Http.call("PUT", url(), bytes, (code, body) -> {
            if (code / 100 == 2) source.setResult(new UploadTask.TaskSnapshot(bytes.length));
            else source.setException(new IOException("upload failed: " + code));
        });
        return source.getTask();
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        Http.call("GET", url(), null, (code, body) -> {
            // Only a 404 becomes a StorageException; other failures are plain IOExceptions, while
            // the real client fails with StorageException.
            if (code == 200 && body.length <= maxDownloadSizeBytes) source.setResult(body);
            else if (code == 404) source.setException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "no such object"));
            else source.setException(new IOException("download failed: " + code));
        });
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Http.call("DELETE", url(), null, (code, body) -> {
            if (code / 100 == 2) source.setResult(null);
            else source.setException(new IOException("delete failed: " + code));
        });
        return source.getTask();
    }

    private String url() {
        StringBuilder url = new StringBuilder(bucketUrl);
        try {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) url.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20")).append('/');
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return url.substring(0, url.length() - 1);
    }
}
