/*
 * Shows one movable clipart image inside a frame, with a tool box for flipping, rotating and
 * tinting it and a popup menu whose choices are reported to a ClipListener. The image comes from a
 * URL loaded through the shared ImageLoader, a Base64 string or a file, and is optionally cropped
 * to an oval. Every render goes through applyBitmap, which redraws the stored bitmap through
 * transformMatrix and then applies the chosen colour filter. Touch listeners on the expander,
 * container and boundary share touchMode and the start fields to move, resize, pinch-scale and
 * rotate the container by changing its layout margins, size and rotation.
 */
package bys.customviews.clipart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.imaging.BitmapUtils;
import app.common.util.ui.MenuHelper;
import bys.activities.CardViewerSliderActivity;
import bys.customviews.colorpicker.ColorListener;
import bys.customviews.colorpicker.ColorPickerView;

import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ClipartView extends RelativeLayout {
    /**
     * Drag modes for a one-finger gesture: the container listener picks MOVE or RESIZE, and
     * ACTION_UP or ACTION_POINTER_UP resets the mode to NONE.
     */
    private static final int TOUCH_MODE_NONE = 0;
    private static final int TOUCH_MODE_MOVE = 1;
    private static final int TOUCH_MODE_RESIZE = 2;
    private int touchMode = TOUCH_MODE_NONE;

    /**
     * True when the image came from Base64 or a file, and false when it came from a URL.
     */
    private boolean bitmapSource;

    /**
     * The untransformed source image; rotateBitmap and the colour filter work on a copy of it, so
     * flips can be redone at any time without losing quality.
     */
    private Bitmap bitmap = null;
    /**
     * Base64 of the source image, kept so getImageBase64 can hand it back for saving.
     */
    private String imageBase64;
    private String imageId;

    private View layoutView = null;
    private ImageView thumbnail = null;
    private ImageView expander = null;
    private RelativeLayout clipartBoundary;
    RelativeLayout container;

    /**
     * Holds only the flips from the flip buttons or a matrix restored by setTransformation; the
     * rotate buttons turn the container instead.
     */
    Matrix transformMatrix = new Matrix();
    /**
     * Crop shape ordinal passed to setImageFromBase64 or setImageFromFile; it stays -1 for URL
     * images.
     */
    private int clipType = -1;
    /**
     * Picks the filter mode in applyBitmap: true paints every visible pixel in the chosen colour
     * (SRC_IN), false tints the image (MULTIPLY).
     */
    private boolean silhouette = false;
    /**
     * TRANSPARENT means no colour has been chosen, so applyBitmap sets no filter.
     */
    private int color = Color.TRANSPARENT;

    private RelativeLayout toolBox;
    private RelativeLayout colorStrip;
    private Snackbar snackbar;

    private ImageView imgContextMenu;
    private DisplayMetrics displayMetrics;
    private Context context;

    private boolean focused;
    private ClipListener focusListener;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private int screenHeight;
    private int screenWidth;

    /**
     * Container margins, size and touch point captured on ACTION_DOWN; each later move computes
     * from these rather than adding up small steps, so rounding errors do not build up.
     */
    private float startLeft;
    private float startTop;

    private float startWidth;
    private float startHeight;

    private float touchStartX;
    private float touchStartY;
    private boolean locked;
    /**
     * Captured on ACTION_POINTER_DOWN; the distance starts at 1 rather than 0, so a division done
     * before the first pinch cannot divide by zero.
     */
    private float pinchStartDistance = 1;
    private float pinchStartX = 1;
    private float pinchStartY = 1;
    private float startRotation = 0;
    private float startAngle = 0f;
    /**
     * Set when the expander is touched and cleared on ACTION_UP; it makes the container listener
     * choose resize instead of move.
     */
    private boolean expanderTouched = false;
    private boolean pinching = false;
    private float density;


    /**
     * The inflated layout fills this view, so the container can be placed anywhere in it through
     * its margins.
     */
    public ClipartView(Context context) {
        super(context);
        layoutView = initView(context);
        layoutView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Angle of the line from the second pointer to the first, in degrees from -180 to 180; the
     * pinch code rotates by the change in this angle.
     */
    private float getPointerAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Despite the name, this draws the bitmap through transformMatrix, which holds only flips;
     * with an identity matrix it returns an unchanged copy.
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        return bitmap == null ? null : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transformMatrix, true);
    }

    // Averages the visible pixels of the middle row, divided over the full width.
    public static int dominantColor(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int iPosY = height / 2;

        int iTotalRed = 0;
        int iTotalGreen = 0;
        int iTotalBlue = 0;

        int iAverageRed = 0;
        int iAverageGreen = 0;
        int iAverageBlue = 0;

        int iDominatColor = 0;

        for (int x = 0; x < width; x++) {
            int colorPixel = bitmap.getPixel(x, iPosY);

            int iPixelRed = Color.red(colorPixel);
            int iPixelGreen = Color.green(colorPixel);
            int iPixelBlue = Color.blue(colorPixel);

            int iPixelAlpha = Color.alpha(colorPixel);

            // Pixels with alpha 20 or less are skipped, but they still count in the width used to
            // divide below.
            if (iPixelAlpha > 20) {
                iTotalRed += iPixelRed;
                iTotalGreen += iPixelGreen;
                iTotalBlue += iPixelBlue;
            }
        }


        // Example: a middle row 4 pixels wide with two opaque (255,0,0) pixels and two clear ones
        // gives 510 / 4 = 127, so the result is rgb(127,0,0).
        iAverageRed = iTotalRed / width;
        iAverageGreen = iTotalGreen / width;
        iAverageBlue = iTotalBlue / width;

        iDominatColor = Color.rgb(iAverageRed, iAverageGreen, iAverageBlue);

        return iDominatColor;
    }


    /**
     * Rounds dp to whole pixels; at density 2.0, 75 dp gives 150 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * density);
    }

    /**
     * Inflates the layout into this view, caches screen metrics and connects every control; all
     * the listeners share this instance's fields, so it must run before any setter that touches a
     * child view.
     */
    private View initView(final Context context) {

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.clipart_view_layout, this);

        displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        expander = (ImageView) ClipartView.this.findViewById(R.id.imgExpander);
        thumbnail = (ImageView) findViewById(R.id.imgThumbnail);
        clipartBoundary = (RelativeLayout) ClipartView.this.findViewById(R.id.layoutClipartViewBoundary);
        container = (RelativeLayout) ClipartView.this.findViewById(R.id.layoutClipartViewContainer);
        toolBox = findViewById(R.id.layoutToolBox);
        ColorPickerView colorPicker = findViewById(R.id.viewFTextColorPicker);
        colorStrip = findViewById(R.id.layoutColorStrip);
        Button btnDone = findViewById(R.id.btnDone);
        Button btnRotLeft = findViewById(R.id.btnRotateLeft);
        Button btnRotRight = findViewById(R.id.btnRotateRight);
        Button btnFlipH = findViewById(R.id.btnFlipHorizontal);
        Button btnFlipV = findViewById(R.id.btnFlipVertical);
        Button btnColor = findViewById(R.id.btnStickerColor);

        imgContextMenu = findViewById(R.id.btnContextMenu);

        // Each colour change stores the colour and renders again at once, so the clipart updates
        // live while the picker is dragged.
        colorPicker.setOnColorChangedListener(new ColorListener() {
            @Override
            public void onColorChanged(int newColor) {
                color = newColor;
                applyBitmap(bitmap);
            }

            @Override
            public void onColorPickerRelease() {

            }
        });


        // Swallow clicks so they do not reach the views below the tool box
        toolBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });



        // The menu is built again on every tap, and the view reports itself as selected so the
        // host can focus it while the menu is open.
        imgContextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, imgContextMenu);
                Menu menuItems = menu.getMenu();
                MenuHelper.showMenuIcons(menu);
                MenuInflater inflater = menu.getMenuInflater();
                inflater.inflate(R.menu.context_menu_clipart, menuItems);
                menu.setOnMenuItemClickListener(menuClickListener);
                menu.show();
                if (focusListener != null) focusListener.onSelected(ClipartView.this, true);
            }
        });

        // postScale on the existing matrix means a second tap undoes the first: (-1)·(-1) = 1.
        btnFlipH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transformMatrix.postScale(-1, 1);
                applyBitmap(bitmap);
            }
        });

        btnFlipV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transformMatrix.postScale(1, -1);
                applyBitmap(bitmap);
            }
        });

        // Opens the colour strip in place of the tool box, first deciding from the dominant colour
        // whether tinting should use silhouette mode.
        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to colour while only the placeholder shows.
                if (bitmap == null) return;

                int iDominatColor = dominantColor(bitmap);

                int iColorBlackThreshold = Color.rgb(25, 25, 25);
                double r = Color.red(iDominatColor);
                double g = Color.green(iDominatColor);
                double b = Color.blue(iDominatColor);

                Log.v("ClipartView", "iDominatColor " + iDominatColor + " iColorBlackThreshold " + iColorBlackThreshold + " luminance " + androidx.core.graphics.ColorUtils.calculateLuminance(iDominatColor));

                // Weighted brightness below 51 of 255 means a dark image, so it is filled as a
                // silhouette. Example: rgb(30,30,30) gives 1 − 30/255 ≈ 0.88 > 0.80, so
                // silhouette; rgb(200,100,50) gives 1 − 124.2/255 ≈ 0.51, so multiply tint.
                silhouette = (1 - (0.299 * r + 0.587 * g + 0.114 * b) / 255.0) > 0.80;
                toolBox.setVisibility(GONE);
                colorStrip.setVisibility(VISIBLE);
                colorStrip.bringToFront();
                // Unlike the menu handler, this calls focusListener without a null check, so a
                // listener must be set first.
                focusListener.onVisibilityChanged(true);
            }
        });

        // Leaving the tool box unlocks the view again, the reverse of the Format menu item, which
        // locks it.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusListener.onLockChanged(false);
                toolBox.setVisibility(GONE);
            }
        });

        // Closes the colour strip and goes back to the tool box; the chosen colour stays.
        Button btnLinkDone = findViewById(R.id.btnColorDone);
        btnLinkDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorStrip.setVisibility(GONE);
                toolBox.setVisibility(VISIBLE);
            }
        });

        Button btnInfo = findViewById(R.id.btnColorInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message stays until its " X " action is tapped, and the text may wrap over
                // up to 10 lines.
                snackbar = Snackbar.make(colorStrip, context.getString(R.string.ColorStripInfo), Snackbar.LENGTH_INDEFINITE);
                View snackView = snackbar.getView();
                TextView textView = snackView.findViewById(R.id.snackbar_text);
                textView.setMaxLines(10);
                snackbar.setAction(" X ", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
            }
        });


        // Rotation uses touch listeners rather than click listeners, so holding a button repeats
        // the turn.
        RotateRightListener rightListener = new RotateRightListener(this);
        RotateLeftListener leftListener = new RotateLeftListener(this);

        btnRotRight.setOnTouchListener(rightListener);
        btnRotLeft.setOnTouchListener(leftListener);


        Button btnResizeDone = findViewById(R.id.btnDone);
        btnResizeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusListener.onLockChanged(false);
                toolBox.setVisibility(GONE);
            }
        });

        // Returns false, so the touch is not consumed and other listeners can still act on it; the
        // flag tells the container listener this touch is a resize.
        expander.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                expanderTouched = true;
                Log.v("ClipartView", "imgExpander  Event.x " + event.getX() + ", Event.Y " + event.getY());
                return false;
            }
        });

        // Only chooses the drag mode, MOVE unless the expander was touched first, and returns
        // false so the boundary listener still handles the motion.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (expanderTouched) {
                    touchMode = TOUCH_MODE_RESIZE;
                } else {
                    touchMode = TOUCH_MODE_MOVE;
                }
                return false;
            }
        });

        // Does the actual gesture work: one finger moves or resizes the container as the chosen
        // touchMode says, and two fingers scale and rotate it.
        clipartBoundary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While locked, such as when the tool box is open, every touch is ignored.
                if (locked) return false;

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Claims the gesture only when the container set a mode, so the
                        // ACTION_MOVE events that follow come here; a touch outside the clipart
                        // just reports onStart.
                        if (touchMode > TOUCH_MODE_NONE) {
                            startTop = container.getTop();
                            startLeft = container.getLeft();
                            startHeight = container.getHeight();
                            startWidth = container.getWidth();
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            return true;
                        }
                        if (focusListener != null) focusListener.onStart();
                        break;

                    // A second finger starts a pinch; the saved size, position, rotation and
                    // finger angle are what each ACTION_MOVE scales and turns from.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pinching = true;
                        pinchStartDistance = getPointerDistance(event);
                        pinchStartX = container.getLeft();
                        pinchStartY = container.getTop();
                        startHeight = container.getHeight();
                        startWidth = container.getWidth();
                        startRotation = container.getRotation();
                        startAngle = getPointerAngle(event);
                        break;

                    // Lifting one of two fingers ends both the pinch and any drag, so the one
                    // finger left cannot suddenly move the clipart.
                    case MotionEvent.ACTION_POINTER_UP:
                        pinching = false;
                        touchMode = TOUCH_MODE_NONE;
                        break;

                    case MotionEvent.ACTION_UP:
                        pinching = false;
                        touchMode = TOUCH_MODE_NONE;
                        expanderTouched = false;
                        if (focusListener != null) focusListener.onStart();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Scale is the current finger distance over the start distance. Example:
                        // fingers 200 px apart, now 300 px, give 1.5, so a 400×300 container
                        // becomes 600×450.
                        if (pinching) {
                            if (event.getPointerCount() == 2) {
                                float newDist = getPointerDistance(event);
                                // Fingers closer than 10 px give an unstable ratio, so scaling is
                                // skipped; the rotation below still runs.
                                if (newDist > 10) {
                                    float scale = newDist / pinchStartDistance;
                                    float newHeight = scale * startHeight;
                                    float newWidth = scale * startWidth;
                                    // The pinch may not shrink the clipart below 75 dp high or 50
                                    // dp wide.
                                    if (newHeight > dpToPx(75) && newWidth > dpToPx(50)) {
                                        setSize(newHeight, newWidth);
                                        // Moving the top-left corner back by half the growth keeps
                                        // the centre fixed; in the example above, deltaH =
                                        // 400·0.5/2 = 100 and deltaW = 75.
                                        float deltaH = startHeight * (scale - 1) / 2;
                                        float deltaW = startWidth * (scale - 1) / 2;
                                        setPosition(pinchStartY - deltaH, pinchStartX - deltaW);
                                    }
                                }
                                // Turns the container by however much the finger line has turned
                                // since the pinch began.
                                float angle = getPointerAngle(event);
                                float delta = angle - startAngle;
                                float rotation = startRotation + delta;
                                container.setRotation(rotation);
                            }
                        } else {
                            switch (touchMode) {
                                case TOUCH_MODE_MOVE:
                                    // New margins are the start margins plus the finger's travel
                                    // since ACTION_DOWN.
                                    setPosition(startTop + (int) event.getY() - touchStartY, startLeft + (int) event.getX() - touchStartX);
                                    break;
                                case TOUCH_MODE_RESIZE:
                                    float touchDeltaY = event.getY() - touchStartY;
                                    float touchDeltaX = event.getX() - touchStartX;

                                    // Rotate the drag delta into the container's rotated frame
                                    double rad = -container.getRotation() * Math.PI / 180d;
                                    double sin = Math.sin(rad);
                                    double cos = Math.cos(rad);

                                    // At rotation 0, height grows by the vertical drag and width
                                    // by the horizontal. At 90°, rad = −π/2, sin = −1 and cos = 0,
                                    // so height = start − dx and width = start + dy, which follows
                                    // the frame's turned edges.
                                    float newHeight = startHeight + (float) ( touchDeltaX * sin + touchDeltaY * cos);
                                    float newWidth = startWidth +  (float) ( touchDeltaX * cos - touchDeltaY * sin);

                                    // A resize may go down to 15 dp high but not under 50 dp wide.
                                    if (newHeight > dpToPx(15) && newWidth > dpToPx(50)) {
                                        setSize(newHeight, newWidth);
                                    }
                                    break;
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // Tapping the image selects it and shows its controls, unless the view is locked;
        // returning false lets the touch reach the drag handling.
        thumbnail.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!locked) {
                        setFocused(true);
                        if (focusListener != null) focusListener.onSelected(ClipartView.this, true);
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Shows or hides the edge frame, the expander and the menu button together.
     */
    private void setControlsVisible(boolean set) {
        if (set) {
            container.setBackgroundResource(R.drawable.card_edge);
            expander.setVisibility(VISIBLE);
            imgContextMenu.setVisibility(VISIBLE);
        } else {
            container.setBackgroundResource(0);
            expander.setVisibility(GONE);
            imgContextMenu.setVisibility(GONE);
        }
    }

    /**
     * Redraws the flipped copy when a bitmap is given, then sets the colour filter; with a null
     * bitmap only the filter is updated.
     */
    private void applyBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            thumbnail.setImageBitmap(rotateBitmap(bitmap));
        }
        if (color != Color.TRANSPARENT) {
            if (silhouette) {
                thumbnail.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                thumbnail.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Shows the given drawable's bitmap at once, for example an image already loaded elsewhere,
     * then loads the full image from the URL; the field bitmap is set only when that load
     * completes.
     */
    private void loadImage(String url, Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            applyBitmap(((BitmapDrawable) drawable).getBitmap());
        }
        setImageUrl(url);
    }

    /**
     * Straight-line distance in pixels between the first two pointers.
     */
    private float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private boolean isExpanderVisible() {
        return expander.getVisibility() == VISIBLE;
    }

    /**
     * Scales the image down to the screen width if it is wider, keeping its aspect ratio, and
     * keeps only the pixels inside the ellipse that fills the result.
     */
    private Bitmap cropToOval(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int dewidth = displayMetrics.widthPixels;

        int scaled_width;
        int scaled_height;

        // Example: 2160×1080 on a 1080-pixel-wide screen gives ratio 0.5, so the output is
        // 1080×540.
        if (width > dewidth) {
            double ratio = dewidth / (double) width;
            scaled_width = (int) (width * ratio);
            scaled_height = (int) (height * ratio);
        } else {
            scaled_width = width;
            scaled_height = height;
        }

        Bitmap output = Bitmap.createBitmap(scaled_width, scaled_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        RectF ovalRectF = new RectF(0, 0, scaled_width, scaled_height);
        canvas.drawOval(ovalRectF, paint);

        // SRC_IN keeps the image only where the oval just drawn is opaque, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), ovalRectF, paint);
        return output;
    }


    /**
     * Stores the bitmap so later flips and colour changes can draw it again, then draws it.
     */
    private void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        applyBitmap(bitmap);
    }

    /**
     * The loaded bitmap becomes the source for later flips and tints; failure, start and cancel
     * are ignored.
     */
    private void setImageUrl(String url) {
        imageLoader.displayImage(url, thumbnail, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                ClipartView.this.bitmap = bitmap;
                applyBitmap(ClipartView.this.bitmap);
            }

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * The first back press closes the colour strip and goes back to the tool box; the next one
     * closes the tool box and unlocks; false tells the caller nothing was open.
     */
    public boolean handleBackPressed() {
        if (colorStrip.getVisibility() == VISIBLE) {
            colorStrip.setVisibility(GONE);
            toolBox.setVisibility(VISIBLE);
            return true;
        }

        if (toolBox.getVisibility() == VISIBLE) {
            focusListener.onLockChanged(false);
            toolBox.setVisibility(GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The parameter is inverted from the method name: true hides the tool box and false shows it.
     */
    public void setToolBoxVisible(boolean hidden) {
        if (hidden) {
            toolBox.setVisibility(GONE);
        } else {
            toolBox.setVisibility(VISIBLE);
        }
    }

    public boolean isExpanderShown() {
        return expander.getVisibility() == VISIBLE;
    }

    public boolean isBitmapSource() {
        return bitmapSource;
    }

    /**
     * Returns the silhouette flag set by the colour button or setAsSilhouette.
     */
    public boolean isBitmapOriginal() {
        return silhouette;
    }

    public int getClipType() {
        return clipType;
    }

    public int getColor() {
        return color;
    }

    /**
     * These report the container's current layout bounds, which are what setPosition and setSize
     * change.
     */
    public int getControlHeight() {
        return container.getHeight();
    }

    public int getControlLeft() {
        return container.getLeft();
    }

    public int getControlTop() {
        return container.getTop();
    }

    public int getControlWidth() {
        return container.getWidth();
    }

    public String getImageBase64() {
        return imageBase64;
    }

    /**
     * Hides the frame, expander and menu button so the snapshot holds only the clipart, takes the
     * boundary's drawing cache, then restores the controls' earlier visibility, judged by the
     * expander.
     */
    public Bitmap getImageBitmap() {
        boolean showControls = isExpanderVisible();
        setControlsVisible(false);
        clipartBoundary.destroyDrawingCache();
        clipartBoundary.setDrawingCacheEnabled(true);
        Bitmap allImage = clipartBoundary.getDrawingCache();
        setControlsVisible(showControls);
        return allImage;
    }

    public String getImageId() {
        return imageId;
    }

    public float getImageRotation() {
        return container.getRotation();
    }

    /**
     * Writes the 9 matrix values in the order Matrix.getValues gives them; setTransformation reads
     * the same array back.
     */
    public JSONArray getTransformationMatrix() {
        float[] matrixValues = new float[9];
        transformMatrix.getValues(matrixValues);
        JSONArray array = new JSONArray();
        for (int i = 0; i < 9; i++) {
            try {
                array.put(i, matrixValues[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Replaces the "${imgid}" placeholder in the format with the id; for example
     * "img/${imgid}.png" with "42" gives "img/42.png".
     */
    public void setImageFromUrl(String format, String imgId, Drawable drawable) {
        imageId = imgId;
        bitmapSource = false;
        String url = format.replace("${imgid}", imgId);
        loadImage(url, drawable);
    }

    /**
     * Records the source and clip type before decoding, so they are kept even when the bytes do
     * not decode and nothing is shown.
     */
    public void setImageFromBase64(String source, int clip) {
        bitmapSource = true;
        clipType = clip;
        imageBase64 = source;
        byte[] b = Base64.decode(imageBase64, Base64.DEFAULT);
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        if (bitmap != null)
            setImageBitmap(clipType == CropImageView.CropShape.OVAL.ordinal() ? cropToOval(bitmap) : bitmap);
    }

    /**
     * Loads the file at a requested 540×540 and returns false when no bitmap results.
     */
    public boolean setImageFromFile(String imageFile, int clip) {
        boolean success = false;
        bitmapSource = true;
        clipType = clip;
        Bitmap bitmap = null;
        bitmap = BitmapUtils.loadScaledBitmap(imageFile, 540, 540);
        if (bitmap != null) {
            Bitmap clipBitmap = clip == CropImageView.CropShape.OVAL.ordinal() ? cropToOval(bitmap) : bitmap;
            // The Base64 copy is taken from the uncropped bitmap; setImageFromBase64 crops it
            // again from clipType.
            imageBase64 = BitmapUtils.encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 90);
            setImageBitmap(clipBitmap);
            success = true;
        }
        return success;
    }

    /**
     * Position is kept as layout margins and truncated to whole pixels.
     */
    public void setPosition(float top, float left) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        layoutParams.topMargin = (int) top;
        layoutParams.leftMargin = (int) left;
        container.setLayoutParams(layoutParams);
    }

    /**
     * Casting to int drops fractions, so a size of 150.9 becomes 150.
     */
    public void setSize(float height, float width) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        layoutParams.height = (int) height;
        layoutParams.width = (int) width;
        container.setLayoutParams(layoutParams);
    }


    /**
     * Only stores the flag; the new mode shows at the next applyBitmap, from a colour, flip or
     * image load.
     */
    public void setAsSilhouette(boolean silhouette) {
        this.silhouette = silhouette;
    }

    /**
     * Only stores the colour; nothing is redrawn until the next applyBitmap.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setFocusListener(ClipListener listener) {
        this.focusListener = listener;
    }

    /**
     * Losing focus hides the controls and the tool box; gaining focus shows the controls and plays
     * the jump animation on the menu button.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
        setControlsVisible(focused);
        if (!focused)
            setToolBoxVisible(true);
        else
            imgContextMenu.startAnimation(CardViewerSliderActivity.jumpAnimation);
    }

    public void setImageRotation(float rotation) {
        container.setRotation(rotation);
    }

    /**
     * When locked, the boundary ignores touches and tapping the thumbnail does not select the
     * view.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Replaces the flip matrix with saved values; a null array leaves it unchanged, and the image
     * is not redrawn until the next applyBitmap.
     */
    public void setTransformation(JSONArray transformation) {
        if (transformation != null) {
            float[] matrixValues = new float[transformation.length()];
            for (int i = 0; i < matrixValues.length; i++) {
                try {
                    matrixValues[i] = (float) transformation.getDouble(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            transformMatrix.setValues(matrixValues);
        }
    }

    /**
     * Passes each menu choice to the ClipListener; Format also locks the view and opens the tool
     * box. focusListener must be set before the menu is used.
     */
    private final PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.mnuDuplicate:
                    focusListener.onAdded(ClipartView.this);
                    break;
                case R.id.mnuFormat:
                    focusListener.onLockChanged(true);
                    setToolBoxVisible(false);
                    break;
                case R.id.mnuTrash:
                    focusListener.onRemoved(ClipartView.this);
                    break;
                case R.id.mnuChoose:
                    focusListener.onStop();
                    break;
                case R.id.mnuCameraOrGallery:
                    focusListener.onClear();
                    break;
            }
            return true;
        }
    };


}
