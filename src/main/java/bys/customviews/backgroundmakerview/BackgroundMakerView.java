/*
 * Shows a gallery image with a mask image drawn over it, and renders the image holder, with both
 * images as laid out, into one bitmap. setBaseImage first reads the file's EXIF orientation into
 * rotationDegrees, then loads the file asynchronously through the shared ImageLoader. When the
 * load completes, baseMatrix is rebuilt from that rotation and applied, and the mask listener gets
 * onConfirm; a failed load gives onCancel instead. reset reapplies baseMatrix, and captureImage
 * snapshots whatever the holder currently shows.
 */
package bys.customviews.backgroundmakerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bys.customviews.imageclipperview.ImageClipperListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

import mbc.tools.finance.greetingcardsgallery.R;

public class BackgroundMakerView extends RelativeLayout {

    /**
     * Holds only the rotation and the shift derived from the EXIF orientation; it is replaced on
     * each successful load and reapplied by reset.
     */
    Matrix baseMatrix = new Matrix();
    Matrix transformMatrix = new Matrix();
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float scale = 1;
    Context context;
    private View rootView = null;
    ImageView baseImageView = null,maskImageView = null;
    RelativeLayout imageHolder = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageClipperListener maskListener = null;
    int rotationDegrees = 0; //0,90,180,270

    public BackgroundMakerView(Context context, AttributeSet set) {

        super(context, set);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root the layout is attached to this view and the root is returned, so
        // the lookups below search this view's own children.
        rootView = inflater.inflate(R.layout.background_maker_view_layout, this);

        baseImageView = (ImageView)rootView.findViewById(R.id.imgGalleryImage);
        maskImageView = (ImageView)rootView.findViewById(R.id.imgBackgroundMask);
        imageHolder = (RelativeLayout)rootView.findViewById(R.id.layoutImageHolder);

    }
    /**
     * Drops any scaling made since the image was set; the image keeps only its EXIF rotation.
     */
    public void reset(){
        transformMatrix.reset();
        scale = 1;
        touchMode = 0;
        // Before any load has completed, this is still the identity matrix created with the field.
        baseImageView.setImageMatrix(baseMatrix);
    }

    /**
     * The mask is drawn over the image and saved with it.
     */
    public void setMask (Bitmap bitmap){
        maskImageView.setImageBitmap(bitmap);
    }

    /**
     * Turns the holder's drawing cache on only for this call and copies it, so the result holds
     * base image and mask together as currently shown.
     */
    public Bitmap captureImage(){
        Bitmap bm = null;
        imageHolder.setDrawingCacheEnabled(true);
        bm = Bitmap.createBitmap(imageHolder.getDrawingCache());
        imageHolder.setDrawingCacheEnabled(false);
        return bm;
    }

    public void setBaseImage(String imgUri){




        try {
            // Cleared first so that a file with no rotation tag, or one ExifInterface cannot open,
            // is shown unrotated.
            rotationDegrees = 0;
            ExifInterface exif = new ExifInterface(imgUri);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag counts as normal; mirrored or transposed orientations match none of
            // the checks below and leave the rotation at 0.
            int orientation = orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationDegrees = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationDegrees = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationDegrees = 270;

        } catch (IOException e) {
            e.printStackTrace();
        }


        this.imageLoader.displayImage("file://" +imgUri, baseImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // No image is in place to save, so the listener is told to cancel; a cancelled
                // load notifies nobody.
                if (maskListener != null) maskListener.onCancel();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {


                float left = 0, top = 0;
                baseMatrix = new Matrix();

                // Shift the rotated image back into the visible area
                if (rotationDegrees == 90) {
                    // Rotating a w×h bitmap by 90° about the origin puts it at x from −h to 0 and
                    // y from 0 to w, so shifting right by the height brings x back to 0…h.
                    left = (float) bitmap.getHeight();
                    top = 0f;
                } else if (rotationDegrees == 180) {
                    left = (float) bitmap.getWidth();
                    top = (float) bitmap.getHeight();
                } else if (rotationDegrees == 270) {
                    left = 0f;
                    top = (float) bitmap.getWidth();
                }
                // Rotation is about the top-left corner, so the postTranslate after it keeps the
                // image on screen; at 0° both steps leave the identity.
                baseMatrix.setRotate(rotationDegrees, 0, 0);
                baseMatrix.postTranslate(left, top);
                baseImageView.setImageMatrix(baseMatrix);
                // the image is in place, so it can be saved
                if (maskListener != null) maskListener.onConfirm();
            }
        });






    }
    /**
     * The listener gets onConfirm after a load succeeds and onCancel after it fails; it may stay
     * null.
     */
    public void setMaskListener(ImageClipperListener listener)
    {
        maskListener = listener;
    }
}
