/*
 * Hosts a BackgroundMakerView that edits a base image and returns the result to the caller as a
 * JPEG file path. The base image comes from the start_image_file extra or from a picked image in
 * onActivityResult. onCreate ties the view's confirm and cancel callbacks to the done button's
 * visibility. The done button leads to saveImage, either directly or after a storage permission
 * request that comes back to onRequestPermissionsResult under request code 100. saveImage captures
 * the view and writes it to a file, sets the image_file result only when the write succeeded, and
 * finishes in every case.
 */
package bys.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import bys.customviews.backgroundmakerview.BackgroundMakerView;
import bys.customviews.imageclipperview.ImageClipperListener;

import app.dorlaren.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import mbc.tools.finance.greetingcardsgallery.R;

public class BackgroundMakerActivity extends Activity {


    /**
     * Assigned in onCreate; every other method dereferences it without a check, so they rely on
     * onCreate having run first.
     */
    BackgroundMakerView maker = null;

    private void saveImage(){
        Bitmap b = maker.captureImage();
        // The name is the current millisecond clock value plus .jpg, so each save gets a new file.
        // It sits in a .temp folder under a folder named from the AppIdentifier string followed by
        // Cache. A null return skips writing, and the activity still finishes with no result.
        final File masked = StorageUtils.getExternalFile("/" + this.getString(R.string.AppIdentifier) + "Cache/" + ".temp" + "/", new Date().getTime() + ".jpg");
        Intent data = new Intent();
        if(masked != null){
            FileOutputStream os = null;
            boolean written = false;
            try {
                os = new FileOutputStream(masked);
                // JPEG at quality 90; compress returns false when it cannot encode or write, which
                // leaves written false.
                written = b.compress(Bitmap.CompressFormat.JPEG, 90, os);
                try {
                    os.close();
                } catch (IOException e) {
                    // A failed close may mean the bytes never reached the file, so the image
                    // counts as not written.
                    written = false;
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                // If the stream cannot be opened, written stays false and no result is set.
                e.printStackTrace();
            }
            // A result is set only if the image was written in full. Otherwise the caller receives
            // no path.
            if(written && masked.exists()){
                data.putExtra("image_file", masked.getAbsolutePath());
                setResult(RESULT_OK, data);
            }
        }
        // Reached on every path. When no result was set, the caller sees the activity default of
        // RESULT_CANCELED.
        finish();
    }

    /**
     * Returns false at the first permission not granted. Below API 23, or with a null context or
     * array, it returns true without checking, since runtime grants do not exist there.
     */
    private static boolean hasStoragePermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the code the done button uses. grantResults can be empty if the request was
        // interrupted, and only the first entry is read because one permission is requested.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                Toast.makeText(getApplicationContext(),"Image cliping failed.. ",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            // Request code 12 is handled as an image pick. The content URI is turned into a file
            // path through the MediaStore DATA column, because setBaseImage takes a path.
            if (requestCode == 12) {
                if(data != null) {
                    // Let's read picked image data - its URI
                    Uri pickedImage = data.getData();
                    // Let's read picked image path using content resolver
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    cursor.close();
                    Log.v("ImageMaskingActivity", "Setting Base Image " + imagePath);
                    // A path that does not exist closes the activity with no result; otherwise the
                    // view takes the new base image and is reset.
                    if(new File(imagePath).exists()){
                        maker.setBaseImage(imagePath);
                        maker.reset();
                    }
                    else{
                        finish();
                    }
                    Log.v("ImageMaskingActivity", "Rendering BaseImageAndMask Image ");
                }
            }
        }
        else{
            // Any result other than RESULT_OK closes the activity, whatever the request code.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_maker_layout);
        final ImageView doneButton = (ImageView) findViewById(R.id.imgDone);
        maker = (BackgroundMakerView) findViewById(R.id.viewBackgroundMaker);
        Intent startIntent = getIntent();
        // A value of 1 asks for portrait and 2 for landscape, and the request is made only when
        // the current configuration differs. Any other value leaves orientation unchanged.
        if(startIntent.hasExtra("card_orientation_type")){
            final int orientation = startIntent.getIntExtra("card_orientation_type",1);
            switch (orientation){
                case 1:
                    if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case 2:
                    if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;

            }
        }

        // Confirm shows the done button and cancel hides it, so the button follows the view's
        // confirm state.
        maker.setMaskListener(new ImageClipperListener() {
            @Override
            public void onConfirm() {
                doneButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                doneButton.setVisibility(View.GONE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getApplicationContext();
                // On API 23 and above the write permission is checked at runtime. If it is
                // missing, saving waits for onRequestPermissionsResult with code 100.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Check for permissions
                    if (!hasStoragePermission(context, permissions)) {
                        // We don't have permissions, so need to ask the user
                        BackgroundMakerActivity.this.requestPermissions(permissions,100);
                    }
                    else{
                        saveImage();
                    }
                }
                else{
                    saveImage();
                }

            }
        });
        Intent takePicture = getIntent();
        // A missing file here finishes immediately with no result. Without the extra, the view
        // keeps whatever state the layout gave it.
        if(takePicture.hasExtra("start_image_file")) {
            String imagePath = takePicture.getStringExtra("start_image_file");
            if(new File(imagePath).exists()){
                maker.setBaseImage(imagePath);
                maker.reset();
            }
            else{
                finish();
            }
        }


    }
}
