/*
 * Stand-in for the image cropper library (not served): a small working activity that takes the
 * given or picked image, crops it to the asked aspect ratio and shape, writes the result file and
 * returns it under request code 203, as the real one does. See README.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * Unlike the library's CropImageView, a FrameLayout, this class is no view.
 */
public class CropImageView {
    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() { return uri; }

        public Exception getError() { return error; }
    }
}
