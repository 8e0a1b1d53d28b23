/*
 * Stand-in for the image cropper library (not served): a small working activity that takes the
 * given or picked image, crops it to the asked aspect ratio and shape, writes the result file and
 * returns it under request code 203, as the real one does. See README.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {}

    /** Without a source the activity first lets the user pick an image. */
    public static ActivityBuilder activity() { return new ActivityBuilder(null); }

    public static ActivityBuilder activity(Uri uri) { return new ActivityBuilder(uri); }

    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) return null;
        String error = data.getStringExtra(EXTRA_ERROR);
        // The error comes back as a plain Exception holding the original's text, not the original
        // exception.
        return new CropImageView.CropResult((Uri) data.getParcelableExtra(EXTRA_RESULT),
                error == null ? null : new Exception(error));
    }

    public static final class ActivityBuilder {
        private final Intent options = new Intent();

        ActivityBuilder(Uri source) {
            options.putExtra(EXTRA_SOURCE, source);
        }

        /**
         * These four options are ignored, whereas the real builder applies them; only shape,
         * aspect ratio and output format take effect here.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) { return this; }

        public ActivityBuilder setAllowRotation(boolean allow) { return this; }

        public ActivityBuilder setAllowFlipping(boolean allow) { return this; }

        public ActivityBuilder setMultiTouchEnabled(boolean enabled) { return this; }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            options.putExtra("shape", shape.ordinal());
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            options.putExtra("aspectX", x).putExtra("aspectY", y);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            options.putExtra("format", format.name());
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(options).setClass(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
