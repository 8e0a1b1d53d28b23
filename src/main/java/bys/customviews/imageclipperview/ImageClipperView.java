/*
 * Crop editor view: a picture loaded from a file path becomes the background of a picture layout,
 * and a mask box sits over it, framed by four strips painted in translucent black. One touch
 * listener sorts each gesture into panning the picture, moving the mask, or resizing the mask from
 * its bottom-right handle. After a mask move or resize is released, it animates the picture so the
 * mask ends near the middle, and after a resize it rescales the picture first. setMask must be
 * given a bitmap before the delayed layout that setBaseImage schedules, because that step sizes
 * the mask box from it. getClippedBitmap then copies the picture pixels under the mask shape into
 * a new bitmap.
 */
package bys.customviews.imageclipperview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.IOException;

public class ImageClipperView extends RelativeLayout {

    /**
     * Translucent black with alpha 0xb0, painted on the four fill strips and on the area outside
     * the shape in the mask preview.
     */
    private static final int maskColor = Color.argb(0xb0, 0, 0, 0);
    /**
     * Equals 0. A mask pixel with exactly this value counts as outside the shape, both in the
     * preview and in the clipped output.
     */
    private static final int transparentColor = Color.argb(0, 0, 0, 0);
    /**
     * Opaque white. When clipping, a mask pixel with exactly this value takes the picture's pixel
     * unchanged.
     */
    private static final int whiteColor = Color.argb(255, 255, 255, 255);

    private ImageView maskImageView = null;
    private ImageView expanderImageView = null;
    /**
     * Result of inflating the layout with this view as root, which is this view itself.
     * fitBaseLayout reads its size as the space the picture must fit into.
     */
    private View maskView = null;
    // 0 = pan the base image, 1 = move the mask, 2 = resize the mask
    private int dragMode = 1;
    /**
     * Strips that frame the mask: top covers the rows above it, bottom the rows below, and left
     * and right the columns beside it at the mask's own height. Every move, resize or rescale
     * recomputes them so the dim frame stays flush with the mask.
     */
    private LinearLayout topFillLayout, bottomFillLayout, leftFillLayout, rightFillLayout;

    /**
     * maskBoundaryLayout is the mask box, and its left/top are compared with touches on the
     * picture layout and used as picture coordinates. imageBaseLayout carries the picture, and its
     * margins are the pan offset. maskViewBoundaryLayout is the area the picture is clamped and
     * centered against.
     */
    private RelativeLayout maskBoundaryLayout, imageBaseLayout, maskViewBoundaryLayout;

    /**
     * Snapshot taken at touch-down. Each move adds the finger's offset from the down point to
     * these values, so a drag is measured from where it began rather than accumulated per event.
     */
    private int touchDownX, touchDownY, touchDownMaskTop, touchDownMaskLeft,
            touchDownBaseTop, touchDownBaseLeft;

    /**
     * Mask size at touch-down. Both the resize drag and the zoom computed on release start from
     * it.
     */
    private int touchDownMaskHeight, touchDownMaskWidth;

    /**
     * baseBitmap holds the loaded picture after EXIF rotation, and maskBitmap holds the bitmap
     * given to setMask. Both are null until set.
     */
    private Bitmap baseBitmap = null, maskBitmap = null;

    private int minMaxImageWidth;
    /**
     * Set by fitBaseLayout when the picture is wider than tall. animateBaseScale uses it to decide
     * whether width or height limits zooming out.
     */
    private boolean isLandscape;
    /**
     * baseHeight/baseWidth are the picture layout size chosen by fitBaseLayout, and fitMaskToBase
     * sizes the first mask box from them. The screen size is the decode target in setBaseImage.
     */
    private int baseHeight, baseWidth, screenWidth, screenHeight;

    /**
     * Receives onCancel when a touch lands inside the mask and onConfirm on every release. May be
     * null.
     */
    private ImageClipperListener listener;
    /**
     * Created on the constructing thread, so the delayed fit scheduled in setBaseImage runs on
     * that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Start and target margins for animateMaskToCenter. The targets are written just before the
     * animation starts, and the start is overwritten with the target when a run finishes.
     */
    private int animStartLeft = 0, animTargetLeft = 0, animStartTop = 0, animTargetTop = 0;
    /**
     * Ratio of picture layout size to bitmap size at the start and end of animateBaseScale. A
     * value of 1 means the bitmap's own pixel size.
     */
    private float scaleStart = 1f, scaleTarget = 1f;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Kept so the load callback can read EXIF orientation from the same file.
     */
    private String imagePath;


    /**
     * Inflates the layout into this view, finds its parts, paints the fill strips, reads the
     * screen size and installs the touch listener. The picture and mask stay null until
     * setBaseImage and setMask are called.
     */
    public ImageClipperView(Context context, AttributeSet attrs) {
        super(context, attrs);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        maskView = inflater.inflate(mbc.tools.finance.greetingcardsgallery.R.layout.mask_view_layout, this);

        expanderImageView = (ImageView) findViewById(mbc.tools.finance.greetingcardsgallery.R.id.imgExpander);
        maskImageView = (ImageView) findViewById(mbc.tools.finance.greetingcardsgallery.R.id.imgMask);
        topFillLayout = (LinearLayout) findViewById(mbc.tools.finance.greetingcardsgallery.R.id.layoutTopFill);
        bottomFillLayout = (LinearLayout) findViewById(mbc.tools.finance.greetingcardsgallery.R.id.layoutBottomFill);
        leftFillLayout = (LinearLayout) findViewById(mbc.tools.finance.greetingcardsgallery.R.id.layoutLeftFill);
        rightFillLayout = (LinearLayout) findViewById(mbc.tools.finance.greetingcardsgallery.R.id.layoutRightFill);
        maskBoundaryLayout = (RelativeLayout) findViewById(mbc.tools.finance.greetingcardsgallery.R.id.layoutMaskBoundary);
        imageBaseLayout = (RelativeLayout) findViewById(mbc.tools.finance.greetingcardsgallery.R.id.layoutImageBase);
        maskViewBoundaryLayout = (RelativeLayout) findViewById(mbc.tools.finance.greetingcardsgallery.R.id.layoutMaskViewBoundary);

        topFillLayout.setBackgroundColor(maskColor);
        bottomFillLayout.setBackgroundColor(maskColor);
        leftFillLayout.setBackgroundColor(maskColor);
        rightFillLayout.setBackgroundColor(maskColor);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Twice the shorter screen side: a 1080 by 1920 screen gives 2160.
        minMaxImageWidth = screenHeight > screenWidth ? screenWidth * 2 : screenHeight * 2;
        Log.v("MaskView", "mintMaxImageWidth " + minMaxImageWidth);

        imageBaseLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // A move only breaks out here, so the switch after this one applies the finger
                    // offset for the current drag mode.
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_DOWN:

                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        touchDownMaskTop = maskBoundaryLayout.getTop();
                        touchDownMaskLeft = maskBoundaryLayout.getLeft();
                        RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) imageBaseLayout.getLayoutParams();
                        touchDownBaseTop = baseParams.topMargin;
                        touchDownBaseLeft = baseParams.leftMargin;

                        touchDownMaskHeight = maskBoundaryLayout.getHeight();
                        touchDownMaskWidth = maskBoundaryLayout.getWidth();

                        // Only a touch strictly inside the mask box selects a mask move or resize,
                        // and the box's edges count as outside.
                        if (touchDownX > touchDownMaskLeft && touchDownX < (touchDownMaskLeft + touchDownMaskWidth)
                                && touchDownY > touchDownMaskTop && touchDownY < (touchDownMaskTop + touchDownMaskHeight)) {
                            // the expander handle sits in the bottom-right corner of the mask
                            if (touchDownX > (touchDownMaskLeft + touchDownMaskWidth - expanderImageView.getWidth())
                                    && touchDownX < (touchDownMaskLeft + touchDownMaskWidth)
                                    && touchDownY > (touchDownMaskTop + touchDownMaskHeight - expanderImageView.getHeight())
                                    && touchDownY < (touchDownMaskTop + touchDownMaskHeight)) {
                                dragMode = 2;
                            } else {
                                dragMode = 1;
                            }
                            // onCancel fires on every touch-down inside the mask, before any
                            // movement.
                            if (listener != null) {
                                listener.onCancel();
                            }
                            // Consumes the down event without running the offset switch below.
                            return true;
                        } else {
                            // Outside the mask the gesture pans. The break lets the switch below
                            // apply a zero offset, which just re-clamps the picture at its current
                            // margins.
                            dragMode = 0;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        switch (dragMode) {
                            case 0:
                                // Only the pan's snapshot is cleared, and the picture stays where
                                // clampBaseImage left it.
                                touchDownBaseTop = 0;
                                touchDownBaseLeft = 0;
                                break;
                            case 1:
                                // Picture margin that would put the mask in the middle of the
                                // boundary. For example, a boundary 1000 high and a mask 400 high
                                // at top 100 give (1000 - 400) / 2 - 100 = 200, which
                                // clampBaseImage then limits.
                                animTargetTop = (maskViewBoundaryLayout.getHeight() - maskBoundaryLayout.getHeight()) / 2 - maskBoundaryLayout.getTop();
                                animTargetLeft = (maskViewBoundaryLayout.getWidth() - maskBoundaryLayout.getWidth()) / 2 - maskBoundaryLayout.getLeft();
                                animateMaskToCenter();
                                break;

                            case 2:
                                // Each factor is the new mask size over the size at touch-down,
                                // and the larger one wins. For example, a 200 by 200 mask dragged
                                // 100 right and 50 down gives 1.5 and 1.25, so 1.5.
                                float fltYScale = (float) ((int) event.getY() + touchDownMaskHeight - touchDownY) / (float) touchDownMaskHeight;
                                float fltXScale = (float) ((int) event.getX() + touchDownMaskWidth - touchDownX) / (float) touchDownMaskWidth;
                                float fltTargetScaleingFactor = fltXScale > fltYScale ? fltXScale : fltYScale;
                                // The current zoom is layout width over bitmap width. Dividing it
                                // by the factor zooms the picture out as much as the mask grew:
                                // 1000 / 2000 = 0.5 becomes 0.5 / 1.5 ≈ 0.333, and scaleBaseImage
                                // then shrinks the enlarged mask by the same ratio, back to about
                                // 200 wide.
                                scaleStart = imageBaseLayout.getWidth() / (float) baseBitmap.getWidth();
                                scaleTarget = (scaleStart) / fltTargetScaleingFactor;
                                animateBaseScale();
                                break;
                        }

                        // onConfirm fires on every release in every mode, including a pan.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        return false;

                    // Other actions are not consumed and leave the drag state as it was.
                    default:
                        return false;
                }
                // Reached on a move, or on a touch-down outside the mask. Each case adds the
                // finger offset since touch-down to the values snapshotted then.
                switch (dragMode) {
                    case 0:
                        clampBaseImage(touchDownBaseTop + (int) event.getY() - touchDownY,
                                touchDownBaseLeft + (int) event.getX() - touchDownX);
                        break;
                    case 1:
                        moveMask(touchDownMaskTop + (int) event.getY() - touchDownY,
                                (touchDownMaskLeft + (int) event.getX() - touchDownX));
                        break;

                    case 2:
                        // resizeMask ignores sizes below 30, so the mask stops shrinking there
                        // while the finger keeps moving.
                        resizeMask(touchDownMaskHeight + (int) event.getY() - touchDownY,
                                (touchDownMaskWidth + (int) event.getX() - touchDownX));
                        break;
                }

                // Claiming the pan's touch-down keeps its move and up events coming.
                return true;
            }
        });

    }

    /**
     * Rebuilds the strips from the mask's layout params rather than its measured size, because
     * scaleBaseImage calls it right after setting new params that are not laid out yet. The
     * arguments are the picture's new size. For example, with a picture 600 high and a mask 200
     * high at top 100, the bottom strip starts at 300 and is 300 high.
     */
    private void layoutFillViews(int intImageHeight, int intImageWidth) {
        RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams) maskBoundaryLayout.getLayoutParams();

        RelativeLayout.LayoutParams bottomFillLayoutParams = (RelativeLayout.LayoutParams) bottomFillLayout.getLayoutParams();
        bottomFillLayoutParams.height = intImageHeight - maskLayoutParams.height - maskLayoutParams.topMargin;
        bottomFillLayoutParams.topMargin = maskLayoutParams.topMargin + maskLayoutParams.height;

        bottomFillLayout.setLayoutParams(bottomFillLayoutParams);

        RelativeLayout.LayoutParams rightFillLayoutParams = (RelativeLayout.LayoutParams) rightFillLayout.getLayoutParams();
        rightFillLayoutParams.width = intImageWidth - maskLayoutParams.leftMargin - maskLayoutParams.width;
        rightFillLayoutParams.height = maskLayoutParams.height;
        rightFillLayoutParams.topMargin = maskLayoutParams.topMargin;
        rightFillLayout.setLayoutParams(rightFillLayoutParams);

        RelativeLayout.LayoutParams topFillLayoutParams = (RelativeLayout.LayoutParams) topFillLayout.getLayoutParams();
        topFillLayoutParams.height = maskLayoutParams.topMargin;
        topFillLayout.setLayoutParams(topFillLayoutParams);

        RelativeLayout.LayoutParams leftFillLayoutParams = (RelativeLayout.LayoutParams) leftFillLayout.getLayoutParams();
        leftFillLayoutParams.topMargin = maskLayoutParams.topMargin;
        leftFillLayoutParams.width = maskLayoutParams.leftMargin;
        leftFillLayoutParams.height = maskLayoutParams.height;
        leftFillLayout.setLayoutParams(leftFillLayoutParams);

    }

    /**
     * Moves the picture's margins from their current values to animTargetTop/Left over one second,
     * interpolating each frame by the animator's progress, so the targets must be set before the
     * call. Every frame goes through clampBaseImage, so targets that would open a gap at an edge
     * are limited. For example, with start 0 and target 200, progress 0.25 gives a margin of 50.
     */
    private void animateMaskToCenter() {
        final ValueAnimator valAnimator = ValueAnimator.ofFloat(0, 1);
        RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) imageBaseLayout.getLayoutParams();
        animStartLeft = baseParams.leftMargin;
        animStartTop = baseParams.topMargin;

        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fltProgress = (Float) animation.getAnimatedValue();
                // The animation moves the base image through clampBaseImage, not the mask. It
                // starts from the base's margins when it began.
                int intLeft = animStartLeft + (int) ((animTargetLeft - animStartLeft) * fltProgress);
                int intTop = animStartTop + (int) ((animTargetTop - animStartTop) * fltProgress);
                if (fltProgress >= 1) {
                    // Once reached, the target is where the base now starts.
                    animStartLeft = animTargetLeft;
                    animStartTop = animTargetTop;
                    // The clamp below still runs after this cancel, so the final target is
                    // applied.
                    valAnimator.cancel();
                }
                clampBaseImage(intTop, intLeft);

            }
        });

        valAnimator.setDuration(1000);
        valAnimator.start();
    }

    /**
     * Animates the picture's zoom from scaleStart to scaleTarget over one second, applying each
     * step through scaleBaseImage, which also rescales the mask. When zooming out, it stops after
     * the first frame in which the picture's longer side has become smaller than the boundary's.
     * At full progress it stores the target as the new start and hands over to centerMask.
     */
    private void animateBaseScale() {
        final ValueAnimator valAnimator = ValueAnimator.ofFloat(0, 1);
        Log.v("animateBaseImageScale", "mfltStartScale " + scaleStart + " mfltTargetScale " + scaleTarget);

        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Scale of the previous frame, seeded with the current layout zoom. A frame whose
            // scale is below it is a zoom-out step.
            float fltBaseScale = imageBaseLayout.getWidth() / (float) baseBitmap.getWidth();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fltProgress = (Float) animation.getAnimatedValue();
                float fltScale = scaleStart + (scaleTarget - scaleStart) * fltProgress;
                // The last frame does not call scaleBaseImage again. It starts the centering
                // animation instead.
                if (fltProgress >= 1) {
                    scaleStart = scaleTarget;
                    valAnimator.cancel();
                    centerMask();
                    return;
                } else {
                    if (fltScale < fltBaseScale) {
                        if (isLandscape) {
                            Log.v("Landcape", "layoutImageBase.getWidth() " + imageBaseLayout.getWidth()
                                    + " layoutMaskViewBoundary.getWidth() " + maskViewBoundaryLayout.getWidth());
                            // After cancelling here, this frame's scale is still applied below. No
                            // later frames follow, so centerMask is not reached on this path.
                            if (imageBaseLayout.getWidth() < maskViewBoundaryLayout.getWidth()) {
                                valAnimator.cancel();
                            }
                        } else {
                            Log.v("Portrait", "layoutImageBase.getWidth() " + imageBaseLayout.getWidth()
                                    + " layoutMaskViewBoundary.getWidth() " + maskViewBoundaryLayout.getWidth());
                            if (imageBaseLayout.getHeight() < maskViewBoundaryLayout.getHeight()) {
                                valAnimator.cancel();
                            }
                        }

                    }
                }

                scaleBaseImage(fltScale);
                fltBaseScale = fltScale;
            }
        });

        valAnimator.setDuration(1000);
        valAnimator.start();
    }

    /**
     * Uses the same target calculation as the mask-move release, the picture margins that would
     * center the mask, then starts the move animation.
     */
    private void centerMask() {
        animTargetTop = (maskViewBoundaryLayout.getHeight() - maskBoundaryLayout.getHeight()) / 2 - maskBoundaryLayout.getTop();
        animTargetLeft = (maskViewBoundaryLayout.getWidth() - maskBoundaryLayout.getWidth()) / 2 - maskBoundaryLayout.getLeft();
        animateMaskToCenter();

    }

    /**
     * Returns the bitmap rotated by the file's EXIF orientation: 90, 180 or 270 degrees for the
     * three rotate tags, and 0 for a missing tag or any other value, flips included. Rotating
     * inside createBitmap swaps width and height for 90 and 270, so 4000 by 3000 becomes 3000 by
     * 4000.
     */
    private Bitmap rotateByExif(String strImagePath, Bitmap mbmpImage) {
        Bitmap returnBitmap;
        Matrix matix = new Matrix();
        try {
            ExifInterface oExif = new ExifInterface(strImagePath);
            String strInterValue = oExif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag reads as 1, the normal orientation, which maps to no rotation.
            int intInterval = strInterValue != null ? Integer.parseInt(strInterValue) : 1;

            int intRotate = 0;
            switch (intInterval) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    intRotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    intRotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    intRotate = 270;
                    break;

            }

            matix.setRotate(intRotate, (float) mbmpImage.getWidth() / 2, (float) mbmpImage.getHeight() / 2);
            returnBitmap = Bitmap.createBitmap(mbmpImage, 0, 0, mbmpImage.getWidth(), mbmpImage.getHeight(), matix, true);
            return returnBitmap;
        } catch (IOException e) {


            e.printStackTrace();
        }
        // Reached only after an IOException. The matrix is still identity, so the pixels come back
        // unrotated.
        returnBitmap = Bitmap.createBitmap(mbmpImage, 0, 0, mbmpImage.getWidth(), mbmpImage.getHeight(), matix, true);
        return returnBitmap;
    }

    /**
     * Builds the on-screen overlay from the mask. Fully transparent mask pixels become translucent
     * black and all others become fully transparent, so the shape shows as a clear window in a dim
     * area. It works on a mutable copy, so maskBitmap keeps its original pixels for
     * getClippedBitmap. maskBitmap must be non-null.
     */
    private void updateMaskPreview() {
        Bitmap oMaskCopyData = maskBitmap.copy(maskBitmap.getConfig(), true);

        for (int intRow = 0; intRow < maskBitmap.getWidth(); intRow++) {
            for (int IntColumn = 0; IntColumn < maskBitmap.getHeight(); IntColumn++) {
                if (maskBitmap.getPixel(intRow, IntColumn) == transparentColor) {
                    oMaskCopyData.setPixel(intRow, IntColumn, maskColor);
                } else {
                    oMaskCopyData.setPixel(intRow, IntColumn, 0);
                }
            }
        }
        maskImageView.setImageBitmap(oMaskCopyData);
    }

    /**
     * Sizes and centers the picture layout inside this view. A picture larger than the view on
     * either side is fitted while keeping its aspect, and a smaller one keeps its pixel size. For
     * example, with a 1080 by 1920 view and a 2000 by 1500 picture, the view ratio 1.78 beats
     * 0.75, giving 1080 by 810 with a top margin of 555. It reads this view's measured size, so
     * layout must already have happened.
     */
    private void fitBaseLayout() {
        // Does nothing until a picture has loaded.
        if (baseBitmap == null) {
            return;
        }
        int intBaseHeight = baseBitmap.getHeight();
        int intBaseWidth = baseBitmap.getWidth();
        isLandscape = baseBitmap.getHeight() < baseBitmap.getWidth() ? true : false;

        Log.v("MaskView", "mblnIsImageLandcape  " + isLandscape + ", mbmpBase.getHeight() " + baseBitmap.getHeight()
                + " mbmpBase.getWidth() " + baseBitmap.getWidth());

        float fltImageRetioY = (float) intBaseHeight / (float) intBaseWidth;

        int intParentHeight = maskView.getHeight();
        int intParentWidth = maskView.getWidth();

        float fltParentRatioY = (float) intParentHeight / (float) intParentWidth;

        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) imageBaseLayout.getLayoutParams();

        if (intBaseHeight > intParentHeight || intBaseWidth > intParentWidth) {
            if (fltParentRatioY > fltImageRetioY) {
                baseLayoutParams.width = intParentWidth;
                baseLayoutParams.height = (int) ((float) intParentWidth * fltImageRetioY);
            } else {
                baseLayoutParams.height = intParentHeight;
                baseLayoutParams.width = (int) (intParentHeight / fltImageRetioY);
            }
        } else {
            baseLayoutParams.width = baseBitmap.getWidth();
            baseLayoutParams.height = baseBitmap.getHeight();
        }

        baseLayoutParams.topMargin = (intParentHeight - baseLayoutParams.height) / 2;
        baseLayoutParams.leftMargin = (intParentWidth - baseLayoutParams.width) / 2;
        imageBaseLayout.setLayoutParams(baseLayoutParams);

        baseHeight = baseLayoutParams.height;
        baseWidth = baseLayoutParams.width;
    }

    /**
     * Puts the mask box at the given margins and rebuilds all four strips around it. Sizes come
     * from getHeight/getWidth of the last layout pass, which a move does not change.
     */
    private void moveMask(int intTopMargin, int intLeftMargin) {

        RelativeLayout.LayoutParams maskBoundryLayoutParams = (RelativeLayout.LayoutParams) maskBoundaryLayout.getLayoutParams();
        maskBoundryLayoutParams.topMargin = intTopMargin;
        maskBoundryLayoutParams.leftMargin = intLeftMargin;
        maskBoundaryLayout.setLayoutParams(maskBoundryLayoutParams);

        RelativeLayout.LayoutParams topFillLayoutParams = (RelativeLayout.LayoutParams) topFillLayout.getLayoutParams();
        topFillLayoutParams.height = intTopMargin;
        topFillLayout.setLayoutParams(topFillLayoutParams);

        RelativeLayout.LayoutParams bottomFillLayoutParams = (RelativeLayout.LayoutParams) bottomFillLayout.getLayoutParams();
        bottomFillLayoutParams.topMargin = maskBoundaryLayout.getHeight() + intTopMargin;
        bottomFillLayoutParams.height = imageBaseLayout.getHeight() - intTopMargin - maskBoundaryLayout.getHeight();
        bottomFillLayout.setLayoutParams(bottomFillLayoutParams);

        RelativeLayout.LayoutParams leftFillLayoutParams = (RelativeLayout.LayoutParams) leftFillLayout.getLayoutParams();
        leftFillLayoutParams.topMargin = intTopMargin;
        leftFillLayoutParams.width = intLeftMargin;
        leftFillLayoutParams.height = maskBoundaryLayout.getHeight();
        leftFillLayout.setLayoutParams(leftFillLayoutParams);

        RelativeLayout.LayoutParams rightFillLayoutParams = (RelativeLayout.LayoutParams) rightFillLayout.getLayoutParams();
        rightFillLayoutParams.topMargin = intTopMargin;
        rightFillLayoutParams.width = imageBaseLayout.getWidth() - intLeftMargin - maskBoundaryLayout.getWidth();
        rightFillLayoutParams.height = maskBoundaryLayout.getHeight();
        rightFillLayout.setLayoutParams(rightFillLayoutParams);

    }

    /**
     * Sets the mask's size, keeping its top-left corner, and resizes the strips below and beside
     * it. The top and left strips keep their size, since the top-left corner does not move. A size
     * under 30 pixels on either side is ignored entirely, leaving the previous size. Positions
     * come from getTop/getLeft of the last layout pass.
     */
    private void resizeMask(int intHeight, int intWidth) {

        if (intHeight < 30 || intWidth < 30) {
            return;
        }

        RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams) maskBoundaryLayout.getLayoutParams();
        maskLayoutParams.height = intHeight;
        maskLayoutParams.width = intWidth;
        maskBoundaryLayout.setLayoutParams(maskLayoutParams);

        RelativeLayout.LayoutParams topFillLayoutParams = (RelativeLayout.LayoutParams) topFillLayout.getLayoutParams();
        topFillLayoutParams.height = maskBoundaryLayout.getTop();
        topFillLayout.setLayoutParams(topFillLayoutParams);

        RelativeLayout.LayoutParams bottomFillLayoutParams = (RelativeLayout.LayoutParams) bottomFillLayout.getLayoutParams();
        bottomFillLayoutParams.topMargin = maskBoundaryLayout.getTop() + intHeight;
        bottomFillLayoutParams.height = imageBaseLayout.getHeight() - intHeight - maskBoundaryLayout.getTop();
        bottomFillLayout.setLayoutParams(bottomFillLayoutParams);

        RelativeLayout.LayoutParams leftFillLayoutParams = (RelativeLayout.LayoutParams) leftFillLayout.getLayoutParams();
        leftFillLayoutParams.height = intHeight;
        leftFillLayout.setLayoutParams(leftFillLayoutParams);

        RelativeLayout.LayoutParams rightFillLayoutParams = (RelativeLayout.LayoutParams) rightFillLayout.getLayoutParams();
        rightFillLayoutParams.width = imageBaseLayout.getWidth() - maskBoundaryLayout.getLeft() - intWidth;
        rightFillLayoutParams.height = intHeight;
        rightFillLayout.setLayoutParams(rightFillLayoutParams);

    }

    /**
     * Places the mask at an explicit position and size and derives every strip only from the
     * arguments, without reading measured views. For example, with a 600 by 900 picture and a 480
     * by 240 mask at top 330, left 60, the bottom strip starts at 570 and is 330 high, and the
     * right strip is 60 wide.
     */
    private void layoutMask(int intTop, int intLeft, int intHeight, int intWidth, int intParentHeight, int intParentWidth) {

        RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams) maskBoundaryLayout.getLayoutParams();
        maskLayoutParams.height = intHeight;
        maskLayoutParams.width = intWidth;
        maskLayoutParams.topMargin = intTop;
        maskLayoutParams.leftMargin = intLeft;
        maskBoundaryLayout.setLayoutParams(maskLayoutParams);

        RelativeLayout.LayoutParams topFillLayoutParams = (RelativeLayout.LayoutParams) topFillLayout.getLayoutParams();
        topFillLayoutParams.height = maskBoundaryLayout.getTop();
        topFillLayoutParams.height = intTop;
        topFillLayout.setLayoutParams(topFillLayoutParams);

        RelativeLayout.LayoutParams bottomFillLayoutParams = (RelativeLayout.LayoutParams) bottomFillLayout.getLayoutParams();
        bottomFillLayoutParams.topMargin = intHeight + intTop;
        bottomFillLayoutParams.height = intParentHeight - intHeight - intTop;
        bottomFillLayout.setLayoutParams(bottomFillLayoutParams);

        RelativeLayout.LayoutParams leftFillLayoutParams = (RelativeLayout.LayoutParams) leftFillLayout.getLayoutParams();
        leftFillLayoutParams.height = intHeight;
        leftFillLayoutParams.topMargin = intTop;
        leftFillLayoutParams.width = intLeft;
        leftFillLayout.setLayoutParams(leftFillLayoutParams);

        RelativeLayout.LayoutParams rightFillLayoutParams = (RelativeLayout.LayoutParams) rightFillLayout.getLayoutParams();
        rightFillLayoutParams.width = intParentWidth - intLeft - intWidth;
        rightFillLayoutParams.height = intHeight;
        rightFillLayoutParams.topMargin = intTop;
        rightFillLayout.setLayoutParams(rightFillLayoutParams);

    }

    /**
     * Chooses the first mask box. For a portrait picture, the mask width is capped at 80% of the
     * picture layout's width; for a landscape or square one, the mask height is capped at 80% of
     * its height. The other side follows the mask's aspect, and a mask within the cap keeps its
     * pixel size. For example, with a 600 by 900 layout and an 800 by 400 mask, the cap is 480
     * wide, the height 240, and the margins are top 330 and left 60.
     */
    private void fitMaskToBase() {
        float fltMaskRatioY = (float) maskBitmap.getHeight() / maskBitmap.getWidth();
        float fltBaseRatio = (float) baseBitmap.getHeight() / (float) baseBitmap.getWidth();

        float fltMaxScale = 0.8f;

        int intMaxWidth = (int) (baseWidth * fltMaxScale);
        int intMaxHeight = (int) (baseHeight * fltMaxScale);
        int intMaskWidth = maskBitmap.getWidth();
        int intMaskHeight = maskBitmap.getHeight();
        if (fltBaseRatio > 1) {
            if (maskBitmap.getWidth() > intMaxWidth) {
                intMaxHeight = (int) ((float) intMaxWidth * fltMaskRatioY);
            } else {
                intMaxWidth = intMaskWidth;
                intMaxHeight = intMaskHeight;
            }
        } else {
            if (maskBitmap.getHeight() > intMaxHeight) {
                intMaxWidth = (int) ((float) intMaxHeight / fltMaskRatioY);
            } else {
                intMaxWidth = intMaskWidth;
                intMaxHeight = intMaskHeight;
            }
        }

        int intTopMargin = (baseHeight - intMaxHeight) / 2;
        int intLeftMargin = (baseWidth - intMaxWidth) / 2;

        layoutMask(intTopMargin, intLeftMargin, intMaxHeight, intMaxWidth, baseHeight, baseWidth);
    }

    /**
     * Returns the crop at the mask box's on-screen size, or null if either bitmap or the box is
     * missing or empty. The mask is scaled without filtering, so its pixels keep exact source
     * values for the color tests below. The picture is scaled to the picture layout's current
     * size, so the result matches what is shown rather than the full decoded resolution.
     */
    public Bitmap getClippedBitmap() {

        Bitmap returnBitmap = null;

        if (baseBitmap != null) {
            Log.v("MaskView", "mbmpBase " + baseBitmap + " mbmpBase height " + baseBitmap.getHeight() + " mbmpBase Width " + baseBitmap.getWidth());
        }
        if (maskBitmap != null) {
            Log.v("MaskView", "mbmpMask " + maskBitmap + " mbmpMask height " + maskBitmap.getHeight() + " mbmpMask Width " + maskBitmap.getWidth());
        }
        Log.v("MaskView", "layoutMaskBoundary height " + maskBoundaryLayout.getHeight()
                + " layoutMaskBoundary Width " + maskBoundaryLayout.getWidth());

        if (baseBitmap == null || baseBitmap.getHeight() <= 0 || baseBitmap.getWidth() <= 0 || maskBitmap == null
                || maskBitmap.getHeight() <= 0 || maskBitmap.getWidth() <= 0 || maskBoundaryLayout.getHeight() <= 0 || maskBoundaryLayout.getWidth() <= 0) {
            return returnBitmap;
        }

        Bitmap bmpReturn = Bitmap.createScaledBitmap(maskBitmap, maskBoundaryLayout.getWidth(), maskBoundaryLayout.getHeight(), false);
        if (bmpReturn != null) {
            // The copy is mutable, which the setPixel calls below need.
            bmpReturn = bmpReturn.copy(maskBitmap.getConfig(), true);
            Log.v("MaskView", "bmpReturn Height Width " + bmpReturn.getHeight() + ", " + bmpReturn.getWidth());
        }
        if (bmpReturn == null) {
            return returnBitmap;
        }

        // Mask offset inside the picture layout, added to each output pixel to find the matching
        // picture pixel.
        final int intMaskBoundaryLayoutTop = maskBoundaryLayout.getTop();
        final int intMaskBoundaryLayoutLeft = maskBoundaryLayout.getLeft();

        Bitmap bmpBaseImage = Bitmap.createScaledBitmap(baseBitmap, imageBaseLayout.getWidth(), imageBaseLayout.getHeight(), true);

        int intBmpBaseImageHeight = bmpBaseImage.getHeight();
        int intBmpBaseImageWidth = bmpBaseImage.getWidth();

        for (int intRow = 0; intRow < bmpReturn.getWidth(); intRow++) {
            for (int intColumn = 0; intColumn < bmpReturn.getHeight(); intColumn++) {
                int intPixelColop = bmpReturn.getPixel(intRow, intColumn);
                int intRowIndex = intRow + intMaskBoundaryLayoutLeft;
                int intColumnIndex = intColumn + intMaskBoundaryLayoutTop;

                // Anything past the base's edges counts as outside. Those pixels become fully
                // transparent.
                if (intRowIndex >= 0 && intColumnIndex >= 0 && intRowIndex < intBmpBaseImageWidth && intColumnIndex < intBmpBaseImageHeight) {
                    if (intPixelColop == transparentColor) {
                        bmpReturn.setPixel(intRow, intColumn, 0);
                    } else if (intPixelColop == whiteColor) {
                        bmpReturn.setPixel(intRow, intColumn, bmpBaseImage.getPixel(intRowIndex, intColumnIndex));
                    } else {
                        // A mask pixel that is neither fully transparent, pure white nor
                        // near-white keeps the mask's own color in the output.
                        int intAlpha = Color.alpha(intPixelColop);
                        int intRed = Color.red(intPixelColop);
                        int intGreen = Color.green(intPixelColop);
                        int intBlue = Color.blue(intPixelColop);

                        // near-white mask pixels take the base color with the mask's alpha
                        if (intRed > 200 && intGreen > 200 && intBlue > 200) {
                            // For example, mask pixel (128, 230, 230, 230) over picture pixel
                            // (255, 10, 20, 30) gives (128, 10, 20, 30).
                            int intBaseImagePixelColor = bmpBaseImage.getPixel(intRowIndex, intColumnIndex);
                            bmpReturn.setPixel(intRow, intColumn, Color.argb(intAlpha, Color.red(intBaseImagePixelColor), Color.green(intBaseImagePixelColor), Color.blue(intBaseImagePixelColor)));
                        }

                    }
                } else {
                    bmpReturn.setPixel(intRow, intColumn, 0);
                }

            }
        }

        return bmpReturn;
    }

    /**
     * Applies a requested top/left to the picture layout one axis at a time. A picture larger than
     * the boundary must keep covering it: left is at most 0, and it is moved right if a gap would
     * open on the far side. A picture smaller than the boundary is centered whatever is requested.
     * For example, with a boundary 1000 wide and a picture 1500 wide, a request of 50 gives 0, and
     * -700 would leave 200 empty, so it becomes -500.
     */
    public void clampBaseImage(int intTop, int intLeft) {
        final int intParentHeight = maskViewBoundaryLayout.getHeight();
        final int intParentWidth = maskViewBoundaryLayout.getWidth();

        final int intComputedHeight = imageBaseLayout.getHeight();
        final int intComputedWidth = imageBaseLayout.getWidth();
        int intBottomMargin = intParentHeight - intTop - intComputedHeight;
        int intRightMargin = intParentWidth - intLeft - intComputedWidth;

        if (intComputedWidth > intParentWidth) {
            intLeft = intLeft > 0 ? 0 : intLeft;
            if (intComputedWidth > intParentWidth && intRightMargin > 0) {
                intLeft = intParentWidth - intComputedWidth;
                intRightMargin = 0;
            }

        } else {
            // A narrower picture ignores the request: a boundary of 1000 and a picture of 600 give
            // a margin of 200.
            intLeft = (intParentWidth - intComputedWidth) / 2;
            intRightMargin = 0;
        }

        if (intComputedHeight > intParentHeight) {
            intTop = intTop > 0 ? 0 : intTop;
            if (intComputedHeight > intParentHeight && intBottomMargin > 0) {
                intTop = intParentHeight - intComputedHeight;
                intBottomMargin = 0;
            }

        } else {
            intTop = (intParentHeight - intComputedHeight) / 2;
            intBottomMargin = 0;

        }

        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) imageBaseLayout.getLayoutParams();
        baseLayoutParams.topMargin = intTop;
        baseLayoutParams.leftMargin = intLeft;
        baseLayoutParams.rightMargin = intRightMargin;
        baseLayoutParams.bottomMargin = intBottomMargin;
        imageBaseLayout.setLayoutParams(baseLayoutParams);
    }

    /**
     * Current horizontal pan offset of the picture layout.
     */
    public int getBaseImageLeft() {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) imageBaseLayout.getLayoutParams();
        return baseLayoutParams.leftMargin;
    }

    /**
     * Current vertical pan offset of the picture layout.
     */
    public int getBaseImageTop() {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) imageBaseLayout.getLayoutParams();
        return baseLayoutParams.topMargin;
    }

    /**
     * Layout height over bitmap height, for example 810 / 1500 = 0.54. Needs a loaded picture.
     */
    public float getZoomValue() {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) imageBaseLayout.getLayoutParams();
        return (float) baseLayoutParams.height / (float) baseBitmap.getHeight();
    }

    /**
     * Resizes the picture layout to the bitmap size times the scale while keeping its top-left
     * margins, so zoom grows or shrinks toward the bottom-right. The mask's size and margins are
     * multiplied by the same new-over-old ratio, so it keeps its place on the picture. For
     * example, when the old height is 900 and the new one 600, a mask 300 high at top 150 becomes
     * 200 high at 100.
     */
    public void scaleBaseImage(float fltScale) {
        int intScaledHeight = (int) (baseBitmap.getHeight() * fltScale);
        int intScaledWidth = (int) (baseBitmap.getWidth() * fltScale);

        final int intParentHeight = maskViewBoundaryLayout.getHeight();
        final int intParentWidth = maskViewBoundaryLayout.getWidth();

        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) imageBaseLayout.getLayoutParams();
        int intTop = baseLayoutParams.topMargin;
        int intLeft = baseLayoutParams.leftMargin;
        // Old height over new, so dividing the mask values by it scales them by new over old.
        float fltRatio = ((float) baseLayoutParams.height / (float) intScaledHeight);

        baseLayoutParams.height = intScaledHeight;
        baseLayoutParams.width = intScaledWidth;
        baseLayoutParams.rightMargin = intParentWidth - (intLeft + intScaledWidth);
        baseLayoutParams.bottomMargin = intParentHeight - (intTop + intScaledHeight);
        imageBaseLayout.setLayoutParams(baseLayoutParams);

        RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams) maskBoundaryLayout.getLayoutParams();
        int maskHeight = (int) ((float) maskLayoutParams.height / fltRatio);
        int maskWidth = (int) ((float) maskLayoutParams.width / fltRatio);
        int maskTop = (int) ((float) maskLayoutParams.topMargin / fltRatio);
        int maskLeft = (int) ((float) maskLayoutParams.leftMargin / fltRatio);

        maskLayoutParams.height = maskHeight;
        maskLayoutParams.width = maskWidth;
        maskLayoutParams.topMargin = maskTop;
        maskLayoutParams.leftMargin = maskLeft;
        maskBoundaryLayout.setLayoutParams(maskLayoutParams);
        // The strips are built from the params just set, since the views have not been measured
        // again yet.
        layoutFillViews(intScaledHeight, intScaledWidth);

    }

    /**
     * Loads the file through the image loader, with the screen size as decode target. On success
     * the picture is rotated per EXIF, set as the picture layout's background, and 50 ms later
     * laid out and given its first mask box. fitBaseLayout must run before fitMaskToBase, because
     * the latter reads the size the former stores. Failures and cancels do nothing.
     */
    public void setBaseImage(String strImagePath) {
        this.imagePath = strImagePath;
        imageLoader.loadImage("file://" + strImagePath, new ImageSize(screenWidth, screenHeight), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                Log.v("MaskView", "arg2 " + arg2 + " arg2 height " + arg2.getHeight() + " arg2 Width " + arg2.getWidth());

                baseBitmap = rotateByExif(imagePath, arg2);

                Log.v("MaskView", "mbmpBase " + baseBitmap + " mbmpBase height " + baseBitmap.getHeight() + " mbmpBase Width " + baseBitmap.getWidth());
                if (baseBitmap != null) {
                    Log.v("MaskView", "Image Size " + baseBitmap.getHeight() + ", " + baseBitmap.getWidth());
                }

                // setBackground exists only from JELLY_BEAN on, and older versions take
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                    imageBaseLayout.setBackground(new BitmapDrawable(ImageClipperView.this.getResources(), baseBitmap));
                } else {

                    imageBaseLayout.setBackgroundDrawable(new BitmapDrawable(ImageClipperView.this.getResources(), baseBitmap));
                }

                // Runs on the handler's thread once this callback has returned and the delay has
                // passed.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fitBaseLayout();
                        fitMaskToBase();

                    }
                }, 50);

            }

            @Override
            public void onLoadingStarted(String arg0, View arg1) {


            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {


            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {


            }
        });

    }

    /**
     * Stores the mask and redraws the preview at once, so the bitmap must be non-null. It does not
     * move or resize the mask box; only fitMaskToBase does that after a picture loads.
     */
    public void setMask(Bitmap oMask) {
        this.maskBitmap = oMask;
        updateMaskPreview();
    }

    /**
     * Replaces any earlier listener. Null stops the callbacks, since each call site checks for it.
     */
    public void setMaskListener(ImageClipperListener listener) {
        this.listener = listener;
    }
}
