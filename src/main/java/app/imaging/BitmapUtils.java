/*
 * Converts bitmaps to Base64 text, and loads image files downsampled and scaled to fit a bounding
 * box.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	public static String encodeToBase64(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();  
		bitmap.compress(compressFormat, quality, byteArrayBitmapStream);  
		byte[] b = byteArrayBitmapStream.toByteArray();  
		// The output contains line breaks, since Base64.DEFAULT wraps lines.
		String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
		return encodedImage;
	}

	/**
	 * Scales to fit within maxWidth × maxHeight, keeping the aspect ratio. Returns null on an IO
	 * error or when the file is not an image.
	 */
	public static Bitmap loadScaledBitmap(String fileName, int maxHeight, int maxWidth) {
		Bitmap bitmap = null;
		try {
			InputStream ims = new FileInputStream(fileName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first pass reads only the dimensions, so no pixel memory is allocated; the
			// stream is then reopened for the real decode.
			BitmapFactory.decodeStream(ims, null, options);
			ims.close();
			// real image sizes
			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;
			// resizing bitmap
			ims = new FileInputStream(fileName);
			options = new BitmapFactory.Options();
			// Arguments come height first, then width, and both maxima must be nonzero. A 1000x500
			// file with a 400x400 maximum gives inSampleSize max(2, 1) = 2, which decodes at
			// 500x250.
			options.inSampleSize = Math.max(imgWidth / maxWidth, imgHeight / maxHeight);
			bitmap = BitmapFactory.decodeStream(ims, null, options);
			ims.close();
			if (bitmap == null)
				return null;
			// creating scaling matrix
			RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			android.graphics.Matrix scaleMatrix = new android.graphics.Matrix();
			// CENTER keeps the aspect ratio, so the smaller ratio wins: min(400/500, 400/250) =
			// 0.8 scales 500x250 to 400x200.
			scaleMatrix.setRectToRect(bitmapRect, new RectF(0, 0, maxWidth, maxHeight), android.graphics.Matrix.ScaleToFit.CENTER);
			float[] values = new float[9];
			scaleMatrix.getValues(values);
			float scaleX = values[Matrix.MSCALE_X];
			float scaleY = values[Matrix.MSCALE_Y];
			bitmap = Bitmap.createScaledBitmap(
				bitmap, 
				(int) (bitmapRect.width() * scaleX), 
				(int) (bitmapRect.height() * scaleY), 
				true);
		} catch (IOException e) {
			Log.e("Image", e.getMessage(), e);
		}
		return bitmap;
	}
	
}
