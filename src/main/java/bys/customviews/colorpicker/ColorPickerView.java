/*
 * Draws a gradient strip of colors with a second strip below it that fades the selected color from
 * opaque to faint, and turns touches into ARGB colors. A one-finger drag on the upper strip
 * interpolates a color from the colors currently shown; on the lower strip it sets that color's
 * alpha. A two-finger pinch narrows the strip to a contiguous run of masterColors, anchored left,
 * centre or right depending on where the pinch began. Each pick is sent to onColorChanged and
 * lifting a single finger calls onColorPickerRelease, so the listener must be set before touches
 * arrive.
 */
package bys.customviews.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;

public class ColorPickerView extends View {

    /**
     * Set only in onDraw; the touch math divides by it, so it is 0 until the first draw.
     */
    private int viewWidth;
    /**
     * Given in dp and converted to pixels in the constructor; each of the two strips is this tall.
     */
    private float stripHeight = 50;
    private boolean multiTouch = false;
    /**
     * Stored as a signed byte: −1 is 0xFF, fully opaque.
     */
    private byte selectedAlpha;
    private int selectedColor;
    /**
     * Distance between the two fingers when the current pinch began.
     */
    private float pinchStartSpan = 1f;
    private Paint stripPaint, markerPaint, hairlinePaint;
    private float density;
    /**
     * stripStart is the index in masterColors of the first shown color; savedStart copies it
     * whenever a finger lifts.
     */
    private int stripStart = 0, savedStart = 0;
    /**
     * Where the pinch centre fell across the width, from 0 at the left edge to 1 at the right.
     */
    private float midPercent = 0f;
    private ColorListener onColorChangedListener;

    /**
     * Full palette; colors is this array itself or a contiguous slice of it.
     */
    private final int[] masterColors = new int[]{
            -16777216, -8355712, -1, -11206656, -65536, -11528682, -3655881, -11197952, -39424,
            -11522794, -2912929, -11189248, -13312, -11516906, -2900897, -12299008, -3342592, -12300266, -4402337,
            -14527232, -10027264, -13807594, -9320393, -16755456, -16711936, -16046069, -13121481, -16766191, -16711834,
            -15314899, -13121423, -16755388, -16711732, -15314876, -13121365, -16759723, -16724737, -15317936,
            -13128760, -16772821, -16750849, -16050392, -13143608, -14934236, -9470831, -16777173, -16776961, -16053464,
            -13158456, -15663061, -10092289, -13822384, -9357368, -12320683, -3407617, -12315056, -5556280, -11206588,
            -65332, -11528636, -3655765, -11206622, -65434, -11528659, -3655823, -12044482, -7180420, -1845026
    };
    private int[] colors = masterColors;
    /**
     * Run length when the current pinch began; the pinch divides it by the change in finger span.
     */
    private int colorCount = masterColors.length;
    /**
     * Gradient ends for the lower strip, replaced by alphaPair of the selected color at each pick
     * on the upper strip.
     */
    private int[] markerColors = new int[]{0x00FF0000, 0x00200000};

    public ColorPickerView(Context context, AttributeSet attrs) {

        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        Log.v("", "mfltScale= " + density);

        // scaleDp rounds the product, e.g. 50 dp at density 2.0 gives 100 px.
        stripHeight = scaleDp(stripHeight);

        hairlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hairlinePaint.setStyle(Paint.Style.STROKE);
        hairlinePaint.setStrokeWidth(0F);

        stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stripPaint.setStyle(Paint.Style.STROKE);
        stripPaint.setStrokeWidth(stripHeight);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(0xFFFF0000);
        markerPaint.setStrokeWidth(stripHeight);

    }

    /**
     * ByteBuffer writes big-endian, so argb[0] is the alpha byte; e.g. 0x80123456 with alpha 0x20
     * becomes 0x20123456.
     */
    private int colorWithAlpha(int color, byte alpha) {

        byte[] argb = intToBytes(color);
        argb[0] = alpha;
        return (bytesToInt(argb));
    }

    /**
     * Rounds a + u·(b − a); e.g. a=0, b=255, u=0.5 gives 127.5, which rounds to 128.
     */
    private int lerpInt(int a, int b, float u) {
        return (Math.round((float) a + u * (float) (b - a)));
    }

    /**
     * The faint end, 0x20, equals the alpha the lower strip yields at its right edge (255 − 223 =
     * 32), so the marker gradient matches the alpha picked there.
     */
    private int[] alphaPair(int color) {

        int[] r = new int[]{
                colorWithAlpha(color, (byte) 0xFF),
                colorWithAlpha(color, (byte) 0x20)
        };
        return r;
    }

    private byte[] intToBytes(final int i) {

        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(i);
        return bb.array();
    }

    private int bytesToInt(byte[] b) {

        // b[0] is left unmasked because shifting it by 24 pushes its sign-extension bits out of
        // the int.
        return ((b[0] << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff));
    }

    private int scaleDp(float dp) {

        return (Math.round(dp * density));
    }

    /**
     * Scales u to the index range, then blends the two neighbouring entries channel by channel;
     * e.g. 5 colors and u=0.6 give 2.4, which blends entries 2 and 3 at 0.4. Values at or beyond 0
     * and 1 clamp to the end colors.
     */
    private int colorAt(int[] stripColors, float u) {

        if (u <= 0F)
            return (stripColors[0]);
        if (u >= 1F)
            return (stripColors[stripColors.length - 1]);

        u *= (stripColors.length - 1);
        int iStart = (int) u;
        u -= iStart;

        int colorStart = stripColors[iStart];
        int colorEnd = stripColors[iStart + 1];

        return (Color.argb(
                lerpInt(Color.alpha(colorStart), Color.alpha(colorEnd), u),
                lerpInt(Color.red(colorStart), Color.red(colorEnd), u),
                lerpInt(Color.green(colorStart), Color.green(colorEnd), u),
                lerpInt(Color.blue(colorStart), Color.blue(colorEnd), u)
        ));
    }

    /**
     * Needs at least two pointers in the event.
     */
    private float midX(MotionEvent event) {

        return ((event.getX(0) + event.getX(1)) / 2F);
    }

    // Distance between two touches
    private float spanOf(MotionEvent event) {

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return ((float) Math.sqrt(x * x + y * y));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        viewWidth = canvas.getWidth();

        // Rebuilt on every draw because colors and markerColors change with touches; null
        // positions space the colors evenly, the same spacing colorAt assumes.
        Shader stripGradient = new LinearGradient(0, 0, viewWidth, 0, colors, null, Shader.TileMode.REPEAT);
        stripPaint.setShader(stripGradient);
        Shader markerGradient = new LinearGradient(0, 0, viewWidth, 0, markerColors, null, Shader.TileMode.REPEAT);
        markerPaint.setShader(markerGradient);

        // *** Strip

        canvas.drawLine(0, stripHeight / 2, viewWidth, stripHeight / 2, stripPaint);
        // The lower strip is centred one and a half strip heights down, directly under the upper
        // strip.
        canvas.drawLine(0, (int) (stripHeight * 1.5), viewWidth, (int) (stripHeight * 1.5), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int color;
        float tchLeft;
        float tchTop;
        float u;
        // The mask drops the pointer index so the secondary-pointer actions match their case
        // labels.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN is what makes the view receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The run left after this pinch becomes the base for the next, so successive
                // pinches compound.
                this.colorCount = colors.length;
                savedStart = stripStart;
                break;
            case MotionEvent.ACTION_UP:
                // After a pinch, the final UP only clears the flag; the release callback fires for
                // single-finger gestures alone.
                if (multiTouch) {
                    multiTouch = false;
                } else {
                    onColorChangedListener.onColorPickerRelease();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.v("ContentValues", "layoutColorStrip ACTION_POINTER_DOWN"
                        + " Event.x " + event.getX()
                        + ", Event.Y " + event.getY()
                );
                multiTouch = true;
                pinchStartSpan = spanOf(event);
                // Taken once at pinch start, so the anchor third stays fixed for the whole pinch.
                midPercent = midX(event) / viewWidth;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch) {


                    if (event.getPointerCount() == 2) {
                        int iScaledColorLength;
                        // Larger spans shorten the run: colorCount 60 with the fingers twice as
                        // far apart as at the start gives 30.
                        iScaledColorLength = (int) (colorCount / (spanOf(event) / pinchStartSpan));

                        float fltPercMidX = midPercent;
                        // Left third starts the run at index 0, middle third centres it in
                        // masterColors at (length − run) / 2, right third ends it at the last
                        // entry.
                        if (fltPercMidX < 0.33)
                            stripStart = 0;
                        else if (fltPercMidX < 0.66)
                            stripStart = (masterColors.length - iScaledColorLength) / 2;
                        else // >= .66
                            stripStart = (masterColors.length - iScaledColorLength);

                        // Runs of 10 or fewer colors, or as long as the palette, are ignored and
                        // the strip keeps its previous run; the bounds also keep stripStart
                        // non-negative and the copy inside masterColors.
                        if ((iScaledColorLength < masterColors.length) && (iScaledColorLength > 10)) {
                            Log.v("ContentValues", "layoutColorStrip ACTION_MOVE"
                                            + " mintStartIndex " + stripStart
                                            + ", iScaledColorLength " + iScaledColorLength
                                            + ", fltPercMidX " + fltPercMidX
                            );
                            colors = new int[iScaledColorLength];
                            for (int i = stripStart; i < stripStart + iScaledColorLength; ++i) {
                                Log.v("ContentValues", "layoutColorStrip ACTION_MOVE"
                                        + " i " + i
                                        + " :  mColors.length " + colors.length
                                        + ", mMasterColors.length " + masterColors.length
                                        + "");
                                colors[i - stripStart] = masterColors[i];
                            }
                            invalidate();
                        }
                    }

                    return true;
                }
                // Single-finger drag: picks a color or an alpha at the touch point.
                tchLeft = event.getX();
                tchTop = event.getY();
                // u is the touch fraction across the width; a drag left of the view gives a
                // negative u, which is wrapped by adding 1, and colorAt clamps values above 1.
                u = tchLeft / viewWidth;
                if (u < 0)
                    u += 1;

                // Upper strip: picks the color, resets alpha to opaque and refreshes the marker
                // gradient. Otherwise alpha runs from 255 at u=0 to 32 at u=1.
                if (tchTop < stripHeight) {
                    selectedColor = colorAt(colors, u);
                    markerColors = alphaPair(selectedColor);
                    selectedAlpha = -1;
                } else
                    // The lower strip picks the alpha of the selected color
                    selectedAlpha = (byte) (255 - 223F * u);

                markerPaint.setColor(selectedColor);
                invalidate();

                // Sends the picked color with the current alpha, so a later alpha pick keeps the
                // hue picked earlier.
                color = colorWithAlpha(selectedColor, selectedAlpha);
                onColorChangedListener.onColorChanged(color);

                return true;

        }
        // POINTER_UP, UP and any other action end here, reporting the event as not handled.
        return false;
    }

    public void setOnColorChangedListener(ColorListener listener) {
        this.onColorChangedListener = listener;
    }

}
