/*
 * Stand-in for the image cropper library (not served): a small working activity that takes the
 * given (file, content or web) or picked image, crops it to the asked aspect ratio and shape, writes the result file and
 * returns it under request code 203, as the real one does. See README.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            crop(source);
        } else if (savedInstanceState == null) {
            // Offers only a content picker, where the real activity's chooser also offers the
            // camera.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** A web image is fetched away from the main thread first. */
    private void crop(Uri source) {
        if (!source.getScheme().startsWith("http")) {
            try (InputStream in = getContentResolver().openInputStream(source)) {
                crop(source, BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                fail(e);
            }
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(source.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                runOnUiThread(() -> crop(source, bitmap));
            } catch (Exception e) {
                runOnUiThread(() -> fail(e));
            }
        }).start();
    }

    private void fail(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e.toString()));
        finish();
    }

    /** The largest centred area of the asked aspect ratio, masked to an oval when asked. */
    private void crop(Uri source, Bitmap bitmap) {
        Intent options = getIntent();
        try {
            if (bitmap == null) throw new IllegalArgumentException("not an image: " + source);
            int aspectX = options.getIntExtra("aspectX", 0);
            int aspectY = options.getIntExtra("aspectY", 0);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // No crop window is shown: the real activity lets the user place the crop, while here
            // it is always centred, e.g. 4000x3000 at 1:1 gives 3000x3000, drawn 500 pixels left.
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) width = height * aspectX / aspectY;
                else height = width * aspectY / aspectX;
            }
            Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);
            if (options.getIntExtra("shape", 0) == CropImageView.CropShape.OVAL.ordinal()) {
                Path oval = new Path();
                oval.addOval(0, 0, width, height, Path.Direction.CW);
                canvas.clipPath(oval);
            }
            canvas.drawBitmap(bitmap, -(bitmap.getWidth() - width) / 2f, -(bitmap.getHeight() - height) / 2f, new Paint());

            String format = options.getStringExtra("format");
            Bitmap.CompressFormat compress = format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format);
            File out = File.createTempFile("cropped", compress == Bitmap.CompressFormat.PNG ? ".png" : ".jpg", getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                cropped.compress(compress, 90, os);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }
}
