/*
 * Shows one piece of card text that the user can move, resize, rotate, pinch-scale, restyle and
 * retype in place. Each style setter writes the same font, size, color, alignment, shadow and
 * shader to both a display TextView and an EditText, and the menu's Edit action swaps one for the
 * other. Touches on the boundary layout choose drag, resize or pinch from state that the
 * container, expander and second-finger handlers set, and finger lifts clear it. Effects and
 * shadows are mutually exclusive ids and are applied through the app's text manager. A
 * TextEditListener gets selection and edit notifications. Both constructors set defaults and then
 * call init, which binds the views and applies the default placement and style.
 */
package app.customviews.ftextview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.common.util.fonts.FontLoader;
import app.common.ui.dialogs.AlertDialogs;
import app.common.util.ui.MenuHelper;
import app.grid.ColorAdapter;
import app.grid.FontAdapter;

import bys.activities.CardViewerSliderActivity;
import cardgallery.app.TheApp;
import bys.customviews.colorpicker.ColorListener;
import bys.customviews.colorpicker.ColorPickerView;

import com.google.android.material.snackbar.Snackbar;

import mbc.tools.finance.greetingcardsgallery.R;

/**
 * Margins, size and rotation all live on containerLayout's layout params and rotation, not on this
 * view. The TextView and EditText mirror each other, so a setter that updated only one would make
 * the text change look when editing starts or ends.
 */
public class FEditText extends RelativeLayout {

    /**
     * Passed to setGravity, so it is a Gravity flag set.
     */
    public static final int ALIGN_CENTER = Gravity.CENTER;
    private static final float DEFAULT_TEXT_SIZE = 20.0f;
    /**
     * These values are read only by setPosition, which ignores any other number.
     */
    public static final int POSITION_BOTTOM = 2;
    public static final int POSITION_CENTER = 1;
    public static final int POSITION_TOP = 0;
    private FontAdapter fontAdapter;
    /**
     * The container's top and left, captured at ACTION_DOWN in drag or resize mode. Drag margins
     * are these plus the finger offset.
     */
    private int startTop;
    private int startLeft;
    /**
     * The finger spacing when the second pointer went down. The current spacing divided by this
     * gives the pinch scale factor.
     */
    private float initialDistance;
    /**
     * The container size at gesture start. Resize mode adds the rotated finger offset to these
     * values.
     */
    private float initialHeight;
    private float initialWidth;
    /**
     * 0 means idle, 1 drag and 2 resize. The container's touch listener sets it from
     * expanderTouched, and every finger lift resets it to 0.
     */
    private int touchMode;
    /**
     * The first finger's position at ACTION_DOWN. Drag and resize offsets are measured from this
     * point.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Several click handlers call this without a null check, so it has to be set through
     * setFocusListener before those controls can be used.
     */
    private TextEditListener editCallback;
    private DisplayMetrics displayMetrics;
    private RelativeLayout boundaryLayout;
    private RelativeLayout containerLayout;
    private RelativeLayout textContainer;
    private Snackbar snackbar;
    private ImageView contextMenuIcon;
    /**
     * The expander's touch listener sets this, which makes the container's listener choose resize
     * mode. ACTION_UP clears it.
     */
    private boolean expanderTouched = false;
    /**
     * True from a second finger going down until any finger lifts. While it is true, moves
     * pinch-scale and rotate instead of dragging or resizing.
     */
    private boolean scaling = false;
    private ImageView expander = null;
    private LinearLayout toolBar;
    private Button fontSizePlusButton;
    private Button fontSizeMinusButton;
    private Button fontFamilyButton;
    /**
     * Filled from the FontsList array in the same order given to fontAdapter, so a grid position
     * indexes straight into it.
     */
    private String[] fontNames;
    /**
     * The container's rotation and the two-finger angle at pinch start. Their difference from the
     * current angle gives the new rotation.
     */
    private float initialRotation;
    private float initialAngle;
    private TextView textView = null;
    private EditText editText = null;
    /**
     * The last color set or pasted. Edit copies it into the EditText when no effect is active, and
     * Copy color stores it in preferences.
     */
    private int textColor;
    /**
     * TextView.setTextSize(float) reads this value in scaled pixels. The size buttons and pinch
     * change it directly.
     */
    private float textSize;
    private float initialTextSize;
    /**
     * The last loaded typeface. Edit gives it to the EditText when editing begins.
     */
    private Typeface typeface = null;
    private Context context = null;
    /**
     * While this is true, the boundary touch listener and the text tap handler both return early.
     */
    private boolean locked = false;
    private ColorAdapter colorAdapter;
    private RelativeLayout colorStripLayout;
    /**
     * -1 means no effect. applyEffectById clears shadowType, and applyShadow clears this, so at
     * most one of the two is applied again on resize.
     */
    private int effect;
    /**
     * Both the effects dialog and the font dialog use this field. Whichever opened last is the one
     * the grid item listeners dismiss.
     */
    private AlertDialog dialog;
    private String fontName;
    private Button fontColorButton;

    /**
     * Field initializers have already run when this body executes. effect is -1 before init, so
     * the setTextSize inside applyDefaults schedules no effect.
     */
    public FEditText(Context context) {
        super(context);
        this.touchMode = 0;
        this.initialDistance = 1.0f;
        this.initialHeight = 1.0f;
        this.initialWidth = 1.0f;
        this.initialRotation = 0.0f;
        this.textColor = -7829368;
        this.textSize = DEFAULT_TEXT_SIZE;
        this.effect = -1;

        init(context);
    }

    /**
     * Used for XML inflation. The attributes go only to the superclass, and the defaults match the
     * single-argument constructor.
     */
    public FEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchMode = 0;
        this.initialDistance = 1.0f;
        this.initialHeight = 1.0f;
        this.initialWidth = 1.0f;
        this.initialRotation = 0.0f;
        this.textColor = -7829368;
        this.textSize = DEFAULT_TEXT_SIZE;
        this.effect = -1;

        init(context);
    }


    /**
     * Returns the straight-line distance between pointer 0 and pointer 1, so the event must carry
     * at least two pointers. For example, (0,0) and (30,40) give 50.
     */
    private float getPointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Showing the controls also restarts the menu icon's shared jump animation.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            textContainer.setBackgroundResource(R.drawable.card_edge);
            expander.setVisibility(VISIBLE);
            contextMenuIcon.setVisibility(VISIBLE);
            contextMenuIcon.startAnimation(CardViewerSliderActivity.jumpAnimation);
        } else {
            // Resource id 0 removes the card-edge background.
            textContainer.setBackgroundResource(0);
            expander.setVisibility(GONE);
            contextMenuIcon.setVisibility(GONE);
        }
    }

    /**
     * Returns the direction from pointer 1 to pointer 0 in degrees, from -180 to 180 as atan2
     * gives it. For example, pointer 0 at (100,100) and pointer 1 at (0,0) give 45.
     */
    private float getRotationAngle(MotionEvent event) {
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, event.getX(0) - event.getX(1)));
    }

    /**
     * init calls this last, because every setter here touches views and displayMetrics bound
     * earlier. Center placement uses whatever size the container's layout params hold at that
     * moment.
     */
    private void applyDefaults() {
        setPosition(POSITION_CENTER);
        setTextColor(Color.parseColor("#FFEEEEEE"));
        setTextSize(DEFAULT_TEXT_SIZE);
        setAlignment(ALIGN_CENTER);
        setFontName("cursive 1.ttf");
    }


    /**
     * The style call runs 100 ms later on handler instead of at once. With no effect it calls
     * refreshStyle with -1, and each call posts its own run.
     */
    private void applyEffect() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (-1 != effect)
                    TheApp.getTextManager().applyEditStyle(FEditText.this, effect);
                else
                    TheApp.getTextManager().refreshStyle(FEditText.this, effect);
            }
        }, 100);

    }

    /**
     * -1 means no shadow. applyShadow sets it, and applyEffectById resets it.
     */
    private int shadowType = -1;

    public boolean isBold() {
        // Reads the display view's typeface, which setBold and the bold button give the BOLD
        // style.
        return textView.getTypeface().isBold();
    }

    public boolean isExpanderVisible() {
        return expander.getVisibility() == VISIBLE;
    }

    /**
     * Moves the box by setting the container's top and left margins in pixels. Fractions are
     * truncated.
     */
    public void setMargins(float top, float left) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        layoutParams.topMargin = (int) top;
        layoutParams.leftMargin = (int) left;
        containerLayout.setLayoutParams(layoutParams);
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        editText.setShadowLayer(radius, dx, dy, color);
        textView.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Takes height before width, and both are truncated to whole pixels.
     */
    public void setControlSize(float height, float width) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        layoutParams.height = (int) height;
        layoutParams.width = (int) width;
        containerLayout.setLayoutParams(layoutParams);
    }

    /**
     * This runs before the IME sees the key. Back during an edit ends editing, restores the
     * controls and is consumed; every other key goes on as usual.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && editText.getVisibility() == VISIBLE) {
            endTextEdit();
            setControlsVisible(true);
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public int getAlignment() {
        return this.textView.getGravity();
    }

    public int getAppliedEffect() {
        return this.effect;
    }

    public int getControlHeight() {
        return containerLayout.getHeight();
    }

    public int getControlLeft() {
        return containerLayout.getLeft();
    }

    public int getControlTop() {
        return containerLayout.getTop();
    }

    public int getControlWidth() {
        return containerLayout.getWidth();
    }

    public String getFontName() {
        return this.fontName;
    }

    public int getShadowType() {
        return shadowType;
    }

    public String getText() {
        return this.textView.getText().toString();
    }

    /**
     * Destroying the cache first makes getDrawingCache build a fresh capture of the current text.
     * The returned bitmap is the boundary layout's own cache, which the next call destroys.
     */
    public Bitmap getTextAsBitmap() {
        this.boundaryLayout.destroyDrawingCache();
        this.boundaryLayout.setDrawingCacheEnabled(true);
        return boundaryLayout.getDrawingCache();
    }

    public int getTextBoxHeight() {
        return this.textView.getHeight();
    }

    public int getTextColor() {
        return this.textColor;
    }

    /**
     * This is the rotation in degrees that setTextRotation, the rotate buttons and pinch all
     * write.
     */
    public float getTextRotation() {
        return containerLayout.getRotation();
    }

    public float getTextSize() {
        return this.textSize;
    }

    /**
     * Returns the text container's top within this view: the container's top plus the text
     * container's offset inside it.
     */
    public int getTextTop() {
        Rect bound = new Rect();
        textView.getLineBounds(0, bound);
        return containerLayout.getTop() + textContainer.getTop();
    }


    /**
     * Stores the id, drops any shadow so applyTextSize will not apply one again, and schedules the
     * style through applyEffect.
     */
    public void applyEffectById(int id) {
        this.effect = id;
        this.shadowType = -1;
        applyEffect();
    }


    /**
     * Applies a shadow effect to the edit box.
     *
     * @param shadowType defines supported shadows.
     */
    public void applyShadow(int shadowType) {
        // Clearing effect leaves the shadow as the only style that applyTextSize applies again. A
        // value of -1 is also passed on to the text manager, which is how the shadow button turns
        // shadows off.
        this.effect = -1;
        this.shadowType = shadowType;
        TheApp.getTextManager().applyShadowPreset(this, shadowType);

    }


    public void setAlignment(int alignment) {
        this.textView.setGravity(alignment);
        this.editText.setGravity(alignment);
    }

    /**
     * Turning bold off reloads the plain face by its stored name. Turning it on derives a BOLD
     * face from the current one.
     */
    public void setBold(boolean bold) {
        if (!bold)
            setFontName(this.fontName);
        else {
            this.textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            this.editText.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
    }

    public void setFocusListener(TextEditListener editCallback) {
        this.editCallback = editCallback;
    }

    /**
     * Losing focus hides the edge and icons, hides the toolbar (true hides it), closes the color
     * strip, and ends any edit in progress.
     */
    public void setFocused(boolean focused) {
        setControlsVisible(focused);
        if (!focused) {
            setToolBarVisible(true);
            colorStripLayout.setVisibility(GONE);
            endTextEdit();
        }
    }

    /**
     * This method sets the font name to be used by edit box.
     *
     * @param fontName must be a font name.
     */
    public void setFontName(String fontName) {
        // The typeface from FontLoader goes to the field and to both views, so a later Edit starts
        // with the same face.
        this.fontName = fontName;

        this.typeface = FontLoader.load(context, fontName);

        this.textView.setTypeface(typeface);
        this.editText.setTypeface(this.typeface);

    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Sets pixel margins and size from dp values through dpToPx. The center case keeps the current
     * size.
     */
    public void setPosition(int position) {
        switch (position) {
            case POSITION_TOP:
                setMargins(dpToPx(5), dpToPx(5));
                setControlSize(dpToPx(75), dpToPx(200));
                return;
            case POSITION_CENTER:
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
                // Integer halves of the free space. For example, a 1920x1080 screen with a 150x400
                // container gives a top of 885 and a left of 340.
                setMargins((this.displayMetrics.heightPixels - layoutParams.height) / 2,
                        (this.displayMetrics.widthPixels - layoutParams.width) / 2);
                return;
            case POSITION_BOTTOM:
                // With the 75x200 dp size set next, this leaves 20 dp of screen below the box and
                // 20 dp to its right.
                setMargins(this.displayMetrics.heightPixels - dpToPx(95),
                        this.displayMetrics.widthPixels - dpToPx(220));
                setControlSize(dpToPx(75), dpToPx(200));
                return;
            default:
                return;
        }
    }


    public void setShader(BitmapShader shader) {

        this.editText.getPaint().setShader(shader);
        this.textView.getPaint().setShader(shader);

    }

    public void setText(String phrase) {

        // While editing, the phrase goes in at the cursor. Otherwise it replaces the text in both
        // views.
        if (editText.getVisibility() == VISIBLE) {
            // insert in cursor position
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            // min and max handle a selection dragged backwards. For example, "Hello" with the
            // cursor at 5 and phrase " all" gives "Hello all".
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    phrase, 0, phrase.length());
            // Mirrors the edited text, so getText stays current while editing.
            textView.setText(editText.getText().toString());
        } else {
            textView.setText(phrase);
            editText.setText(phrase);
        }
    }

    /**
     * The text manager receives this view after textColor is stored and before either view changes
     * color.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        TheApp.getTextManager().applyTextColor(this);
        this.textView.setTextColor(color);
        this.editText.setTextColor(color);
    }


    public void setTextRotation(float angle) {
        containerLayout.setRotation(angle);
    }


    /**
     * Stores the size first, because applyTextSize does not store it.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        applyTextSize(textSize);

    }

    /**
     * This works only on the two paints and leaves shadowType unchanged.
     */
    public void clearShadow() {
        this.editText.getPaint().clearShadowLayer();
        this.textView.getPaint().clearShadowLayer();
    }

    /**
     * Closes one layer per call: the color strip returns to the toolbar, then the toolbar hides.
     * It returns false once neither is showing, leaving Back to the caller.
     */
    public boolean handleBack() {
        if (colorStripLayout.getVisibility() == VISIBLE) {
            colorStripLayout.setVisibility(GONE);
            toolBar.setVisibility(VISIBLE);
            return true;
        } else if (toolBar.getVisibility() == VISIBLE) {
            editCallback.setBold(false);
            toolBar.setVisibility(GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passing true hides the toolbar, and passing false shows it.
     */
    public void setToolBarVisible(boolean hidden) {
        if (hidden)
            toolBar.setVisibility(GONE);
        else
            toolBar.setVisibility(VISIBLE);
    }

    /**
     * An effect or a shadow, whichever is set, is applied again at the new size.
     */
    private void applyTextSize(float textSize) {
        // Both views get the same size. An effect is scheduled again, and a shadow preset is
        // applied again at once.
        textView.setTextSize(textSize);
        editText.setTextSize(textSize);

        if (effect != -1)
            applyEffect();

        if (shadowType != -1)
            applyShadow(shadowType);
    }

    /**
     * This does nothing unless editing is in progress. The edited text is
     * copied back to the display view before the keyboard is hidden.
     */
    private void endTextEdit() {

        // The visibility check makes repeated calls, such as from setFocused, harmless when no
        // edit is open.
        if (editText.getVisibility() == VISIBLE) {
            editText.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
            textView.setText(editText.getText().toString());

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the EditText's window token, which belongs to the window still showing this
            // view.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        }
    }

    /**
     * Converts density independent pixels to pixels.
     *
     * @param dp the number of dps.
     * @return number of pixels.
     */
    private int dpToPx(float dp) {
        // Rounds to the nearest pixel. For example, 75 dp at density 2.625 gives 196.875, which
        // becomes 197.
        return Math.round((dp) * displayMetrics.density);
    }

    /**
     * This must run before any other method, since it binds every view the setters use. It ends by
     * applying the default placement and style.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout with this view as the parent, so each findViewById below searches
        // inside it.
        inflater.inflate(R.layout.fedit_text_layout, this);
        // setPosition and dpToPx read this, so it is set before applyDefaults runs.
        displayMetrics = context.getResources().getDisplayMetrics();

        fontAdapter = new FontAdapter(this.context);
        fontNames = this.context.getResources().getStringArray(R.array.FontsList);
        fontAdapter.setFonts(fontNames);

        colorAdapter = new ColorAdapter(this.context);
        // Instance initializers run before the constructor body, so colorPresets already holds its
        // entries here.
        colorAdapter.setPresets(colorPresets);
        expander = (ImageView) findViewById(R.id.imgExpander);
        Button editDoneButton = findViewById(R.id.btnDone);
        // Done closes the formatting toolbar and passes false to the listener's setBold.
        editDoneButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                editCallback.setBold(false);
                toolBar.setVisibility(GONE);
            }
        });
        Button btnColorDone = findViewById(R.id.btnColorDone);
        // Swaps the color strip back for the toolbar, undoing the font color button.
        btnColorDone.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                colorStripLayout.setVisibility(GONE);
                toolBar.setVisibility(VISIBLE);
            }
        });

        Button btnColorInfo = findViewById(R.id.btnColorInfo);
        // The snackbar stays until its X action is tapped. Raising maxLines to 10 lets the long
        // info text show in full.
        btnColorInfo.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                snackbar = Snackbar.make(colorStripLayout, context.getString(R.string.ColorStripInfo), Snackbar.LENGTH_INDEFINITE);
                TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setMaxLines(10);
                snackbar.setAction(" X ", new OnClickListener() {
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
            }
        });

        contextMenuIcon = (ImageView) findViewById(R.id.btnContextMenu);

        Button leftAlignButton = findViewById(R.id.btnAlignLeft);
        Button rotateLeftButton = findViewById(R.id.btnRotateLeft);
        Button rotateRightButton = findViewById(R.id.btnRotateRight);
        Button rightAlignButton = findViewById(R.id.btnAlignRight);
        Button centerAlignButton = findViewById(R.id.btnAlignCenter);
        Button boldButton = findViewById(R.id.btnBold);
        Button btnShadow = findViewById(R.id.btnShadow);
        Button btnEffects = findViewById(R.id.btnEffects);
        fontColorButton = findViewById(R.id.btnFontColor);
        fontFamilyButton = findViewById(R.id.btnFontFamily);
        fontSizeMinusButton = findViewById(R.id.btnFontSizeMinus);
        fontSizePlusButton = findViewById(R.id.btnFontSizePlus);
        editText = (EditText) findViewById(R.id.edtFTextView);

        // Done on the keyboard ends editing and shows the controls again. Returning false lets the
        // default action continue as well.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    endTextEdit();
                    setControlsVisible(true);
                    Log.i("ContentValues", "Here you can write the code");
                }
                return false;
            }
        });

        this.textView = (TextView) findViewById(R.id.txtFTextView);
        this.boundaryLayout = (RelativeLayout) findViewById(R.id.layoutFTextViewBoundary);
        this.containerLayout = (RelativeLayout) findViewById(R.id.layoutFTextViewContainer);
        this.textContainer = (RelativeLayout) findViewById(R.id.layoutTextContainer);
        ColorPickerView viewColorPicker = (ColorPickerView) findViewById(R.id.viewFTextColorPicker);
        colorStripLayout = (RelativeLayout) findViewById(R.id.layoutColorStrip);


        // The edge background is shown from the start, matching visible controls.
        textContainer.setBackgroundResource(R.drawable.card_edge);
        toolBar = (LinearLayout) findViewById(R.id.layoutTextEditToolBar);
        // This empty listener absorbs taps on the toolbar's empty space so they go no further.
        toolBar.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // do nothing, prevent outside clicks
            }
        });


        // Toggles the shadow. With none set, it clears any effect, refreshes the style and applies
        // preset 4. Otherwise it turns the shadow off with -1.
        btnShadow.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (shadowType == -1) {
                    effect = -1;
                    TheApp.getTextManager().refreshStyle(FEditText.this, effect);
                    applyShadow(4);
                } else
                    applyShadow(-1);
            }
        });
        // Reuses the font chooser layout with colorAdapter, marking the current color. A tap goes
        // to colorItemClickListener.
        btnEffects.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View content = inflater.inflate(R.layout.dialog_font_chooser, null);
                GridView gridView = (GridView) content.findViewById(R.id.gridFontsList);
                colorAdapter.setSelectedColor(textColor);
                gridView.setAdapter(colorAdapter);
                gridView.setOnItemClickListener(colorItemClickListener);
                dialog = AlertDialogs.showViewDialog(context, "", content, null, null, null);
            }

        });


        // The three alignment buttons set gravity on both views directly, as setAlignment does.
        leftAlignButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                FEditText.this.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                FEditText.this.editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        });
        rightAlignButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                FEditText.this.textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                FEditText.this.editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        });
        centerAlignButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                FEditText.this.textView.setGravity(Gravity.CENTER);
                FEditText.this.editText.setGravity(Gravity.CENTER);
            }
        });
        // Press and hold: the first 10 degree step comes after 300 ms, then one every 200 ms.
        // Release or a cancelled touch stops the repeat; release adds a final 2 degrees. Returning false leaves normal
        // button handling in place.
        rotateRightButton.setOnTouchListener(new OnTouchListener() {
            private Handler repeatHandler = new Handler();
            private Runnable rotateRunnable = new Runnable() {
                public void run() {
                    containerLayout.animate().rotationBy(10);
                    repeatHandler.postDelayed(this, 200);
                }
            };

            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.postDelayed(rotateRunnable, 300);
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.removeCallbacks(rotateRunnable);
                        return false;
                    case MotionEvent.ACTION_UP:
                        repeatHandler.removeCallbacks(rotateRunnable);
                        containerLayout.animate().rotationBy(2);
                        return false;
                }
                return false;
            }
        });
        rotateLeftButton.setOnTouchListener(new OnTouchListener() {
            private Handler repeatHandler = new Handler();
            private Runnable rotateRunnable = new Runnable() {
                public void run() {
                    containerLayout.animate().rotationBy(-10);
                    repeatHandler.postDelayed(this, 200);
                }
            };

            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        repeatHandler.postDelayed(rotateRunnable, 300);
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        repeatHandler.removeCallbacks(rotateRunnable);
                        return false;
                    case MotionEvent.ACTION_UP:
                        repeatHandler.removeCallbacks(rotateRunnable);
                        containerLayout.animate().rotationBy(-2);
                        return false;
                }
                return false;
            }
        });
        // Each tap builds a fresh popup with icons, wires menuClickListener, and reports this view
        // as selected.
        contextMenuIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, contextMenuIcon);

                Menu menu = popup.getMenu();
                MenuHelper.showMenuIcons(popup);
                popup.getMenuInflater().inflate(R.menu.context_menu_fedit, menu);

                // Paste Color stays hidden while no color has been copied, so the paste handler
                // finds a stored value.
                String color = TheApp.getPrefsHelper().getString("pref_copied_color", "");
                if (color.isEmpty()) {
                    MenuItem menuItem = menu.findItem(R.id.mnuPasteColor);
                    menuItem.setVisible(false);
                }

                popup.setOnMenuItemClickListener(menuClickListener);
                popup.show();

                if (editCallback != null) {
                    editCallback.onSelectionChanged(FEditText.this, true);
                }

            }
        });

        // Replaces the toolbar with the color strip. bringToFront lifts the strip above its
        // siblings.
        fontColorButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                toolBar.setVisibility(GONE);
                colorStripLayout.setVisibility(VISIBLE);
                colorStripLayout.bringToFront();
                editCallback.setItalic(true);
            }
        });
        // The preview grid renders each font with the current text, size and gravity.
        fontFamilyButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View content = inflater.inflate(R.layout.dialog_font_chooser, null);
                GridView gridView = (GridView) content.findViewById(R.id.gridFontsList);
                fontAdapter.setText(FEditText.this.textView.getText().toString());
                fontAdapter.setTextSize(FEditText.this.textSize);
                fontAdapter.setGravity(FEditText.this.textView.getGravity());
                gridView.setAdapter(fontAdapter);
                gridView.setOnItemClickListener(fontItemClickListener);
                dialog = AlertDialogs.showViewDialog(context, "", content, null, null, null);

            }
        });
        // Toggles bold from the display view's current face, with the same two branches as
        // setBold.
        boldButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (FEditText.this.textView.getTypeface().isBold())
                    setFontName(fontName);
                else {
                    FEditText.this.textView.setTypeface(
                            FEditText.this.textView.getTypeface(), Typeface.BOLD);
                    FEditText.this.editText.setTypeface(
                            FEditText.this.textView.getTypeface(), Typeface.BOLD);
                }
            }
        });
        // Decreases by 1 only while the size is above 5. For example, from 20 it stops at 5 after
        // 15 taps.
        fontSizeMinusButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (textSize > 5) {
                    textSize -= 1.0f;
                    applyTextSize(textSize);
                }
            }
        });
        // Increases by 1 only while the size is below 500, so whole-number sizes stop at 500.
        fontSizePlusButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (textSize < 500) {
                    textSize += 1.0f;
                    applyTextSize(textSize);
                }
            }
        });

        // Tapping the edit box hides the toolbar, because true hides it.
        this.editText.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                editCallback.setUnderline(true);
                setToolBarVisible(true);
            }
        });
        // Each color change goes through setTextColor, which updates the text manager and both
        // views.
        viewColorPicker.setOnColorChangedListener(new ColorListener() {
            @Override
            public void onColorChanged(int i) {
                FEditText.this.setTextColor(i);
            }

            @Override
            public void onColorPickerRelease() {
                // On release, the shader is removed unless there is no effect or the effect is 4,
                // 5 or 6.
                if (effect != -1 && effect != 4 && effect != 5 && effect != 6)
                    FEditText.this.setShader(null);
            }
        });

        // Only raises the flag and returns false. The container's listener reads the flag to
        // choose resize.
        this.expander.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                expanderTouched = true;
                return false;
            }
        });
        // Chooses the gesture mode without consuming the touch, so the event keeps travelling.
        this.containerLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (expanderTouched)
                    touchMode = 2;
                else
                    touchMode = 1;
                return false;

            }
        });
        this.boundaryLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (locked)
                    return false;
                // Masking strips the pointer index, so a second finger arrives as
                // ACTION_POINTER_DOWN rather than as an unknown action code.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Drag or resize records the start geometry and returns true, so this
                        // listener gets the rest of the gesture. A plain tap only notifies the
                        // listener.
                        if (touchMode > 0) {
                            startTop = FEditText.this.containerLayout.getTop();
                            startLeft = FEditText.this.containerLayout.getLeft();
                            initialHeight = FEditText.this.containerLayout.getHeight();
                            initialWidth = FEditText.this.containerLayout.getWidth();
                            touchDownX = motionEvent.getX();
                            touchDownY = motionEvent.getY();
                            return true;
                        }
                        if (editCallback != null) {
                            editCallback.onEditStart();
                        }
                        return false;
                    case MotionEvent.ACTION_POINTER_DOWN:

                        // Takes the pinch baseline: spacing, text size, container size, rotation
                        // and finger angle.
                        scaling = true;
                        initialDistance = getPointerDistance(motionEvent);
                        initialTextSize = textSize;
                        initialHeight = containerLayout.getHeight();
                        initialWidth = containerLayout.getWidth();
                        initialRotation = containerLayout.getRotation();
                        initialAngle = getRotationAngle(motionEvent);
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (scaling) {
                            // Pinch responds only with exactly two pointers down, and a third
                            // finger pauses it.
                            if (motionEvent.getPointerCount() == 2) {
                                float distance = getPointerDistance(motionEvent);
                                // Spacing of 10 px or less is ignored. Otherwise the size scales
                                // by spacing ratio: starting at 200 px and 20, a spacing of 300 px
                                // gives 30.
                                if (distance > 10.0f) {
                                    float scale = distance / initialDistance;
                                    textSize = initialTextSize * scale;
                                    Log.v(
                                            "ContentValues",
                                            "layoutClipartViewBoundary ACTION_MOVE scale " +
                                                    scale + ", " +
                                                    "mfltInitialDist " +
                                                    initialDistance + ", " +
                                                    "mfltTextSize " +
                                                    textSize);
                                    applyTextSize(textSize);
                                }
                                // rotate by the change in the two-finger angle
                                float rotation = initialRotation + getRotationAngle(motionEvent) - initialAngle;
                                // For example, a rotation of 15 at pinch start, a start angle of
                                // 10 and a current angle of 40 give 45.
                                containerLayout.setRotation(rotation);
                            }
                        } else
                            switch (touchMode) {
                                case 1:
                                    // The new margin is the start position plus the finger offset.
                                    // For example, top 300, down at y 50 and now at y 80 give 330.
                                    setMargins(
                                            startTop + (int) motionEvent.getY() - touchDownY,
                                            startLeft + (int) motionEvent.getX() - touchDownX);
                                    break;
                                case 2:
                                    // Rotates the finger offset by minus the container rotation,
                                    // so dragging follows the box's own axes. At 0 degrees height
                                    // gains dy and width gains dx. At 90 degrees height loses dx
                                    // and width gains dy.
                                    float dy = motionEvent.getY() - touchDownY;
                                    float dx = motionEvent.getX() - touchDownX;
                                    double containerAngleRadian =
                                            FEditText.this.containerLayout.getRotation() * -Math.PI / 180.0d;
                                    double sinA = Math.sin(containerAngleRadian);
                                    double cosA = Math.cos(containerAngleRadian);
                                    float height = initialHeight + (float) (dx * sinA + dy * cosA);
                                    float width = initialWidth + (float) (dx * cosA - dy * sinA);
                                    // Sizes at or below 75 dp tall or 50 dp wide are skipped,
                                    // leaving the last larger size.
                                    if (height > dpToPx(75) && width > dpToPx(50))
                                        setControlSize(height, width);
                                    break;
                                default:
                                    break;
                            }
                        // Every move is consumed, including in idle mode, where nothing changes.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Ends every mode and notifies the listener again, as a plain tap's
                        // ACTION_DOWN does.
                        scaling = false;
                        touchMode = 0;
                        expanderTouched = false;
                        if (editCallback != null) {
                            editCallback.onEditStart();
                        }
                        return false;
                    case MotionEvent.ACTION_POINTER_UP:
                        // touchMode also goes to 0, so the remaining finger does not start
                        // dragging. Moves have no effect until a new gesture.
                        scaling = false;
                        touchMode = 0;
                        return false;
                    default:
                        return false;
                }
            }
        });

        textView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // An unlocked tap on the text shows the controls and reports the selection.
                // Returning false lets the touch continue to other handlers.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !locked) {
                    setFocused(true);
                    if (editCallback != null) {
                        editCallback.onSelectionChanged(FEditText.this, true);
                    }
                }
                return false;
            }
        });
        // Runs last, after every view used by the setters has been found.
        applyDefaults();
    }

    /**
     * The colorAdapter receives the whole array. Item clicks read only each entry's start value,
     * which becomes the effect id.
     */
    private TextRange[] colorPresets = new TextRange[]{
            new TextRange("Gold Paint", 0, Color.rgb(128, 0, 0)),
            new TextRange("Silver Paint", 2, Color.rgb(48, 34, 68)),
            new TextRange("Diamond Coat", 3, Color.rgb(34, 48, 68)),
            new TextRange("Engrave", 4, Color.rgb(105, 105, 105)),
            new TextRange("Chocolate Cream", 5, Color.parseColor("#261305")),
            new TextRange("Vanilla Cake Cream", 6, Color.rgb(255, 250, 240)),
            new TextRange("Strawberry", 7, Color.rgb(250, 232, 235)),
            new TextRange("Dark Wood", 12, Color.rgb(130, 100, 75)),
            new TextRange("Light Wood", 13, Color.rgb(68, 48, 34)),
            new TextRange("Pine Wood", 11, Color.rgb(68, 48, 34)),
            new TextRange("Paper", 21, Color.rgb(255, 250, 240)),
            new TextRange("Leather", 14, Color.rgb(255, 250, 240)),
            new TextRange("Sky", 8, Color.rgb(68, 48, 34)),
            new TextRange("Pool Water", 9, Color.rgb(68, 48, 34)),
            new TextRange("Ice", 10, Color.rgb(68, 48, 34)),
            new TextRange("Colored Tile", 19, Color.rgb(255, 250, 240)),
            new TextRange("Slate", 15, Color.rgb(255, 250, 240)),
            new TextRange("Granite", 17, Color.rgb(255, 250, 240)),
            new TextRange("Rock", 18, Color.rgb(255, 250, 240)),
            new TextRange("Dried Mud", 20, Color.rgb(255, 250, 240)),
    };

    private AdapterView.OnItemClickListener colorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position matches the array order passed to colorAdapter, so it indexes
            // colorPresets directly.
            effect = colorPresets[position].start;
            applyEffectById(effect);
            dialog.dismiss();
        }
    };


    /**
     * Each item is handled here or handed to a listener method, and every click counts as
     * consumed.
     */
    private PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.mnuChange:
                    editCallback.onEditEnd();
                    break;

                case R.id.mnuCopyColor:
                    // The color is stored as a decimal string. ARGB values are often negative, so
                    // for example Color.WHITE is stored as "-1".
                    TheApp.getPrefsHelper().putString("pref_copied_color", textColor + "");
                    break;

                case R.id.mnuDuplicate:
                    editCallback.onTextChanged(FEditText.this);
                    break;

                // Opens editing: toolbar and controls hidden, EditText shown with the current
                // text, size, typeface and color. Then the keyboard is toggled and focus
                // requested.
                case R.id.mnuEdit: {

                    setToolBarVisible(true);
                    setControlsVisible(false);

                    editText.setVisibility(VISIBLE);
                    textView.setVisibility(GONE);
                    editText.setText(FEditText.this.textView.getText().toString());
                    editText.setTextSize(FEditText.this.textSize);
                    editText.setTypeface(typeface);

                    // With no effect the plain color is copied. Otherwise the effect is scheduled
                    // again for the now-visible EditText.
                    if (effect == -1)
                        editText.setTextColor(textColor);
                    else
                        applyEffect();

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(editText.getWindowToken(),
                            0, 0);
                    editText.requestFocus();
                    editCallback.setUnderline(true);

                }
                break;

                // Passing false shows the formatting toolbar.
                case R.id.mnuFormat:
                    editCallback.setBold(true);
                    setToolBarVisible(false);
                    break;

                case R.id.mnuPasteColor:
                    String color = TheApp.getPrefsHelper().getString("pref_copied_color", "");
                    // Parses the string Copy Color stored and applies it through setTextColor.
                    textColor = Integer.parseInt(color);
                    setTextColor(textColor);
                    break;

                case R.id.mnuTrash:
                    editCallback.onFocusChanged(FEditText.this);
                    break;
            }
            return true;
        }
    };

    /**
     * A no-argument Handler uses the looper of the thread that builds this view. applyEffect posts
     * its delayed styling here.
     */
    Handler handler = new Handler();
    private AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // An empty name would fall back to Typeface.DEFAULT, while other names load directly
            // from the Fonts asset folder instead of through FontLoader.
            FEditText.this.fontName = "";
            FEditText.this.fontName = fontNames[position];

            typeface = Typeface.DEFAULT;
            if (!FEditText.this.fontName.isEmpty()) {
                typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/" + FEditText.this.fontName);
            }

            FEditText.this.textView.setTypeface(typeface);
            FEditText.this.editText.setTypeface(typeface);
            dialog.dismiss();

        }
    };
}
