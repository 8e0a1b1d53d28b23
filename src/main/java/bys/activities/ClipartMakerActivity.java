/*
 * Lets the user clip a base image with one of seven bundled mask bitmaps and returns the clipped
 * result to the caller as the path of a PNG file. onCreate wires the mask buttons and the clip
 * button to the ImageClipperView and loads the image named by the start_image_file extra. The clip
 * button first goes through a storage-permission check, either directly or by way of
 * onRequestPermissionsResult. After that check, saveCroppedImage writes the file, sets the result
 * and finishes.
 */
package bys.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import bys.customviews.imageclipperview.ImageClipperListener;
import bys.customviews.imageclipperview.ImageClipperView;

import app.dorlaren.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import mbc.tools.finance.greetingcardsgallery.R;

/**
 * Image masking.
 */
public class ClipartMakerActivity extends Activity {

	/**
	 * The clipping view; every mask change and the final clipped bitmap go through it.
	 */
	ImageClipperView maskView = null;

	/**
	 * Mask currently applied; it starts as the first bundled mask, so a start image gets a mask
	 * before any button is pressed.
	 */
	Bitmap defaultMask = null;

	Bitmap pendingBitmap = null;

	/**
	 * Last bitmap taken from the view by saveCroppedImage; this is the bitmap that is compressed
	 * to disk.
	 */
	Bitmap croppedBitmap = null;

	/**
	 * Screen density from the display metrics, set in onCreate; it stays 1 until then.
	 */
	private float density = 1;

	/**
	 * Writes the clipped bitmap as a PNG named after the current epoch milliseconds, in a .temp
	 * folder under the AppIdentifier-named cache directory, and always finishes the activity. The
	 * path goes back under image_file with RESULT_OK only on success. Otherwise no result is set,
	 * so the caller sees the default cancelled result.
	 */
	private void saveCroppedImage() {
		croppedBitmap = maskView.getClippedBitmap();

		int px50 = Math.round(50 * density);
		int new_width = (croppedBitmap.getWidth() * px50)
				/ croppedBitmap.getHeight();

		Bitmap new_bm = Bitmap.createScaledBitmap(croppedBitmap, new_width,
				px50, true);

		Drawable icon_drawable = new BitmapDrawable(getResources(), new_bm);

		// If getExternalFile returns null, nothing is written and only finish runs.
		File cachedFile = StorageUtils.getExternalFile("/"
				+ getString(R.string.AppIdentifier) + "Cache/" + ".temp/",
				new Date().getTime() + ".png");

		Intent iFile = new Intent();

		if (cachedFile != null) {

			FileOutputStream out = null;
			// Stays false if the stream can't be opened or compress reports failure, and is reset
			// to false if closing fails.
			boolean written = false;

			try {
				out = new FileOutputStream(cachedFile);

				// PNG is a lossless format, the compression factor is
				// ignored
				written = croppedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// out is still null when opening failed, so close is attempted only on a stream that
			// was opened.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					written = false;
					e.printStackTrace();
				}
			}
			// RESULT_OK and the path are returned only when the image was written in full.
			if (written && cachedFile.exists()) {
				iFile.putExtra("image_file", cachedFile.getAbsolutePath());
				cachedFile.deleteOnExit();
				setResult(RESULT_OK, iFile);
			}
		}

		finish();
	}

	/**
	 * Returns false at the first permission not granted. It returns true below API 23, where
	 * permissions are granted at install, and also when context or permissions is null, so those
	 * cases never block the caller.
	 */
	private static boolean hasPermissions(Context context,
			String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
				&& permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.masking_layout);

		final LinearLayout layoutButtonsHolder = (LinearLayout) findViewById(R.id.layoutButtonsHolder);
		Button btnMask1 = (Button) findViewById(R.id.btnDefaultMask1);
		Button btnMask2 = (Button) findViewById(R.id.btnDefaultMask2);
		Button btnMask3 = (Button) findViewById(R.id.btnDefaultMask3);
		Button btnMask4 = (Button) findViewById(R.id.btnDefaultMask4);
		Button btnMask5 = (Button) findViewById(R.id.btnDefaultMask5);
		Button btnMask6 = (Button) findViewById(R.id.btnDefaultMask6);
		Button btnMask7 = (Button) findViewById(R.id.btnDefaultMask7);

		Button btnClip = (Button) findViewById(R.id.btnClipImage);

		density = getResources().getDisplayMetrics().density;

		maskView = (ImageClipperView) findViewById(R.id.viewMask);

		defaultMask = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_mask_1);

		// Confirm shows the mask and clip buttons; cancel hides them.
		maskView.setMaskListener(new ImageClipperListener() {

			@Override
			public void onConfirm() {
				layoutButtonsHolder.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancel() {
				layoutButtonsHolder.setVisibility(View.GONE);
			}
		});

		// Each mask button decodes its bitmap afresh on every click, stores it in defaultMask and
		// applies it; the seven handlers differ only in the drawable.
		btnMask1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_mask_1);
				maskView.setMask(defaultMask);
			}
		});

		btnMask2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_mask_2);
				maskView.setMask(defaultMask);
			}
		});
		btnMask3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_mask_3);
				maskView.setMask(defaultMask);
			}
		});
		btnMask4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_mask_4);
				maskView.setMask(defaultMask);
			}
		});
		btnMask5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_mask_5);
				maskView.setMask(defaultMask);
			}
		});
		btnMask6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_mask_6);
				maskView.setMask(defaultMask);
			}
		});
		btnMask7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultMask = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_mask_7);
				maskView.setMask(defaultMask);
			}
		});

		// From API 23 the write permission is checked at click time. If it is missing, it is
		// requested with code 100 and saving continues in onRequestPermissionsResult; otherwise
		// saving happens at once.
		btnClip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Context appContext = getApplicationContext();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

					if (!ClipartMakerActivity.hasPermissions(appContext,
							permissions)) {

						requestPermissions(permissions, 100);

					} else {
						saveCroppedImage();
					}

				} else {
					saveCroppedImage();
				}

			}
		});

		Intent iData = getIntent();

		// Without the start_image_file extra the view gets no base image; with it, a missing file
		// closes the activity without setting a result.
		if (iData.hasExtra("start_image_file")) {

			String strFile = iData.getStringExtra("start_image_file");
			File targetFile = new File(strFile);
			if (targetFile.exists()) {
				// The mask is applied before the base image is set.
				maskView.setMask(defaultMask);
				maskView.setBaseImage(strFile);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only code 100 is handled, and only the first grant result is checked because one
		// permission is requested. A denial shows a toast and leaves the activity open.
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				saveCroppedImage();
			} else {
				Toast.makeText(getApplicationContext(),
						"Image cliping failed.. ", Toast.LENGTH_LONG).show();
			}
		}
	}
}
