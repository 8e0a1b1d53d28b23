/*
 * Builds a set of styled, absolutely placed text labels inside an inflated container from a JSON
 * array. Call setDesignSize before loadTexts: loadTexts hands each JSON object to addTextFromJson.
 * That method inflates a label and sizes and places it, either from fractions of the design size
 * or from raw pixel fields. It then scales the font by the design area and screen density, and
 * applies color, font, alignment, rotation, a shadow preset and an effect, in that order. Shadow
 * presets and texture effects go through the label's paint, with shaders shared from this view's
 * own TextureShaderCache.
 */
package app.customviews.ftextview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mbc.tools.finance.greetingcardsgallery.R;

import app.common.util.fonts.FontLoader;
import app.common.util.text.SearchHighlighter;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FTextView extends RelativeLayout {
    private int textColor = R.color.default_fancy_text_color;
    /**
     * Default until applyTextSize stores the last size it set.
     */
    private float textSize = 30;
    private Context context = null;
    /**
     * Last angle in degrees stored by setRotationAngle; applyRotation reads this field rather than
     * a parameter, so the angle must be stored first.
     */
    private float rotation = 0;
    /**
     * Reference size the JSON layout was authored for, zero until setDesignSize runs; fractional
     * sizes, positions and the font scale all multiply by it.
     */
    private int designHeight;
    private int designWidth;
    private float density;
    /**
     * One cache per view, so each texture bitmap is decoded at most once for all labels in this
     * view.
     */
    TextureShaderCache shaderCache;
    private RelativeLayout container;
    private LayoutInflater inflater;

    public FTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ftextview_layout, this);
        density = context.getResources().getDisplayMetrics().density;
        container = (RelativeLayout) findViewById(R.id.layoutFTextViewContainer);
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shaderCache = new TextureShaderCache(this.context);
    }

    /**
     * The scale helpers turn a fraction of the design size into pixels, truncating toward zero:
     * 0.25 of a 960 design height gives 240.
     */
    private int scaleHeight(double height) {
        return (int) (designHeight * height);
    }

    private int scaleWidth(double width) {
        return (int) (designWidth * width);
    }

    private int scaleTop(double top) {
        return (int) (designHeight * top);
    }

    private int scaleLeft(double top) {
        return (int) (designWidth * top);
    }

    /**
     * Adds one label for a JSON object to the container before styling it. A missing required key
     * throws JSONException, which is printed. The label then stays in the container with only the
     * styling applied before the failing key.
     */
    private void addTextFromJson(JSONObject messageObject, int index, String term) {
        View textViewLayout = inflater.inflate(R.layout.textview_in_container, null);
        TextView txtMessage = (TextView) textViewLayout.findViewById(R.id.txtMessage);
        container.addView(textViewLayout);

        try {
            applyFont(txtMessage, StringEscapeUtils.unescapeJava(messageObject.getString("strMessageText")), term);

            int percentHeight, percentWidth, percentTop, percentLeft;

            // Objects with percHeight take all four values as fractions of the design size; others
            // give pixels in intHeight, intWidth, intTop and intLeft. Width and height lose 2 px
            // either way, and a zero design size makes them -2, the value of
            // LayoutParams.WRAP_CONTENT.
            if (messageObject.has("percHeight") == true) {
                percentHeight = scaleHeight(messageObject.getDouble("percHeight")) - 2;
                percentWidth = scaleWidth(messageObject.getDouble("percWidth")) - 2;
                percentTop = scaleTop(messageObject.getDouble("percTop"));
                percentLeft = scaleLeft(messageObject.getDouble("percLeft"));
            } else {
                percentHeight = messageObject.getInt("intHeight") - 2;
                percentWidth = messageObject.getInt("intWidth") - 2;
                percentTop = messageObject.getInt("intTop");
                percentLeft = messageObject.getInt("intLeft");

            }

            setSize(txtMessage, percentHeight, percentWidth);
            setPosition(txtMessage, percentTop, percentLeft);
            applyTextColor(txtMessage, messageObject.getInt("intFontColor"));

            //scale font size
            //1.Calculate ratio between design and current view area
            double area = (double) (designWidth / 540f) * (designHeight / 960f);
            //2. Multiply square root of area by actual font size. and divide to pixel density of device
            double fontSize = (float) (Math.sqrt(area) * (float) messageObject.getDouble("intFontSize") / (density / 2.0));

            // Worked example: a 1080x1920 design gives area 2 x 2 = 4, square root 2; with
            // intFontSize 20 and density 3 the size is 2 x 20 / 1.5 = 26.7, which setTextSize
            // reads as sp.
            applyTextSize(txtMessage, (float) fontSize);

            Typeface font = FontLoader.load(context, messageObject.getString("strFontName"));
            txtMessage.setTypeface(font);

            setAlignment(txtMessage, messageObject.getInt("alignment"));
            setRotationAngle(txtMessage, (float) messageObject.getDouble("rotation"));


            // The shadow goes on before the effect, so a texture effect then clears the paint's
            // shadow layer and effects 4 to 6 set their own. Those effects size their shadow from
            // the text size applied above.
            if (messageObject.has("shadow") == true) {
                applyShadowPreset(txtMessage, messageObject.getInt("shadow"));
            }

            if (messageObject.has("effect") == true) {
                applyEffect(txtMessage, messageObject.getInt("effect"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setDesignSize(int height, int width) {
        designHeight = height;
        designWidth = width;

    }

    /**
     * Appends one label per element in array order to any already in the container; a null or
     * empty array adds nothing. An element that is not a JSON object is skipped with its exception
     * printed.
     */
    public void loadTexts(JSONArray jsonArray, String searchTerm) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject messageObject = jsonArray.getJSONObject(i);
                    addTextFromJson(messageObject, i, searchTerm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Casts the label's params to RelativeLayout.LayoutParams, so a label under another layout
     * type throws ClassCastException; the margins offset it from the parent's top-left corner.
     */
    public void setPosition(TextView forTextView, int top, int left) {
        LayoutParams params = (LayoutParams) forTextView
                .getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        forTextView.setLayoutParams(params);
    }

    public void setSize(TextView forTextView, int height, int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) forTextView
                .getLayoutParams();
        params.height = height;
        params.width = width;
        forTextView.setLayoutParams(params);
    }

    public void applyFont(TextView forTextView, String text, String searchTerm) {
        SearchHighlighter.highlight(forTextView, text, searchTerm);
    }

    /**
     * The color is a packed ARGB int as read from intFontColor, not a resource id.
     */
    public void applyTextColor(TextView forTextView, int color) {
        textColor = color;
        forTextView.setTextColor(textColor);
    }

    /**
     * View.setRotation exists only from Honeycomb. Earlier versions run a 20 ms RotateAnimation
     * from and to the same angle, kept by setFillAfter, turning the label about a point 20% into
     * its width and height. Later versions rotate about the view's center.
     */
    private void applyRotation(TextView forTextView) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation animation = new RotateAnimation(rotation, rotation, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.2f);
            animation.setDuration(20);
            animation.setFillAfter(true);
            forTextView.startAnimation(animation);
        } else {
            forTextView.setRotation(rotation);
        }
    }

    public void setRotationAngle(TextView forTextView, float angle) {
        rotation = angle;
        applyRotation(forTextView);
    }

    public void applyTextSize(TextView forTextView, float size) {
        textSize = size;
        forTextView.setTextSize(textSize);
    }

    public void setAlignment(TextView forTextView, int gravity) {
        forTextView.setGravity(gravity);
    }

    public void applyEffect(TextView forTextView, final int effectPreset) {
        shaderCache.applyViewStyle(forTextView, effectPreset);
    }

    /**
     * Clears any texture shader first, so the shadow is drawn under plain colored text.
     */
    private void applyShadow(TextView forTextView, float radius, float dx, float dy, int color) {
        forTextView.getPaint().setShader(null);
        forTextView.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Preset -1 removes the shadow and 0 gives an unshifted radius-2 shadow. Presets 1 to 8 shift
     * it one pixel, clockwise from straight up (1 is dy -1) through right (3) and down (5) to
     * up-left (8). Any other value only clears the shader.
     */
    public void applyShadowPreset(TextView forTextView, final int shadowPreset) {
        forTextView.getPaint().setShader(null);
        switch (shadowPreset) {
            case -1:
                applyShadow(forTextView, 0, 0, 0, Color.TRANSPARENT);
                break;
            case 0:
                applyShadow(forTextView, 2, 0, 0, Color.BLACK);
                break;
            case 1:
                applyShadow(forTextView, 2, 0, -1, Color.BLACK);
                break;
            case 2:
                applyShadow(forTextView, 2, 1, -1, Color.BLACK);
                break;
            case 3:
                applyShadow(forTextView, 2, 1, 0, Color.BLACK);
                break;
            case 4:
                applyShadow(forTextView, 2, 1, 1, Color.BLACK);
                break;
            case 5:
                applyShadow(forTextView, 2, 0, 1, Color.BLACK);
                break;
            case 6:
                applyShadow(forTextView, 2, -1, 1, Color.BLACK);
                break;
            case 7:
                applyShadow(forTextView, 2, -1, 0, Color.BLACK);
                break;
            case 8:
                applyShadow(forTextView, 2, -1, -1, Color.BLACK);
                break;
            default:
                break;
        }
    }


}
