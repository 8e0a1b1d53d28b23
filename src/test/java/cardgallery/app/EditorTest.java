/*
 * Drives the card editor inside a viewer built by AppHost: setUp opens the first birthday card and
 * presses the edit tool button, so every test starts in edit mode with the pager locked. Items are
 * found as children of the card's items container, menu choices go through AppHost.pickMenuItem
 * with the listener field's name and the menu resource, and the saved state is read back by
 * parsing the fragment's toCardData JSON. One test formats, edits, duplicates and trashes text
 * items, then finishes editing; the other adds a sticker, turns it by touch, flips it and runs the
 * camera-or-gallery path.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import app.customviews.ftextview.FEditText;
import app.fragments.CardViewerFragment;
import bys.activities.CardViewerSliderActivity;
import bys.activities.ClipartChooserActivity;
import bys.activities.ClipartMakerActivity;
import bys.customviews.LockablePagerView;
import bys.customviews.clipart.ClipartView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import mbc.tools.finance.greetingcardsgallery.R;

/** The card editor: text items, stickers, the cropper path, and the rules the editor rests on. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Rebuilt in every setUp, so no editing state carries over between tests.
     */
    private CardViewerSliderActivity viewer;
    /**
     * Holds text items (FEditText) and stickers (ClipartView) mixed together; text() and count()
     * depend on its child order.
     */
    private ViewGroup items;

    @Before
    public void setUp() throws Exception {
        // Runs before the viewer is built, as in every test class here.
        AppHost.server();
        viewer = AppHost.openViewer("cards_p_birthday.js", 0).get();
        items = viewer.findViewById(R.id.layoutCardItemsContainer);
        // Enters edit mode; the first assertion of the text test relies on the pager being locked
        // by this press.
        viewer.findViewById(R.id.layoutToolbuttonEdit).performClick();
    }

    private CardViewerFragment fragment() {
        // Takes the manager's first fragment as the card being edited; the cast fails if any other
        // fragment comes first.
        return (CardViewerFragment) viewer.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Counts only FEditText children, so index 1 is the second text item whatever stickers lie
     * between them.
     */
    private FEditText text(int index) {
        int seen = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            // The comparison uses the value before the increment: for index 1 the first text sees
            // 0 and is skipped, the second sees 1 and is returned.
            if (items.getChildAt(i) instanceof FEditText && seen++ == index) return (FEditText) items.getChildAt(i);
        }
        // An index past the last text item fails the test instead of returning null.
        throw new AssertionError("no text " + index);
    }

    private int count(Class<?> type) {
        int n = 0;
        // isInstance also counts subclasses of the given type.
        for (int i = 0; i < items.getChildCount(); i++) if (type.isInstance(items.getChildAt(i))) n++;
        return n;
    }

    /** A locked pager takes no touch, so no swipe leaves the card being edited. */
    private boolean swipeTaken() {
        // The ACTION_DOWN at (10, 10) goes straight to onTouchEvent; a true result means the pager
        // took the touch.
        return ((LockablePagerView) viewer.findViewById(R.id.Mypager)).onTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private JSONObject savedCard() throws Exception {
        // Throws JSONException if the fragment's data is not a JSON object.
        return new JSONObject(fragment().toCardData().data);
    }

    @Test
    public void textItemsAreFormattedEditedDuplicatedAndTrashed() throws Exception {
        assertFalse(swipeTaken());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnMainContextMenu).getVisibility());
        FEditText title = text(0);

        // Choosing Format opens the text toolbar inside that item.
        AppHost.pickMenuItem(title, "menuClickListener", R.menu.context_menu_fedit, R.id.mnuFormat);
        assertEquals(View.VISIBLE, title.findViewById(R.id.layoutTextEditToolBar).getVisibility());
        float size = title.getTextSize();
        title.findViewById(R.id.btnFontSizePlus).performClick();
        // One press adds exactly one unit to the text size, checked within 0.01.
        assertEquals(size + 1, title.getTextSize(), 0.01);
        title.findViewById(R.id.btnAlignLeft).performClick();
        title.findViewById(R.id.btnEffects).performClick();
        GridView effects = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.gridFontsList);
        // Picking position 1 of the effects grid makes getAppliedEffect return 2; the saved JSON
        // is later checked for "effect":2.
        effects.performItemClick(effects, 1, 1);
        assertEquals(2, title.getAppliedEffect());
        title.findViewById(R.id.btnFontFamily).performClick();
        GridView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.gridFontsList);
        // Position 2 of the font grid is the font whose file name "serif 1.ttf" the saved JSON
        // must hold.
        fonts.performItemClick(fonts, 2, 2);

        AppHost.pickMenuItem(title, "menuClickListener", R.menu.context_menu_fedit, R.id.mnuEdit);
        ((EditText) title.findViewById(R.id.edtFTextView)).setText("Happy 30th");
        // Back closes the inline editor and leaves the typed text on the item.
        viewer.onBackPressed();
        assertEquals("Happy 30th", title.getText());

        AppHost.pickMenuItem(title, "menuClickListener", R.menu.context_menu_fedit, R.id.mnuDuplicate);
        // Duplicating gives three text items, so the card starts with two.
        assertEquals(3, count(FEditText.class));
        // Trashing the second text item brings the count back to two.
        AppHost.pickMenuItem(text(1), "menuClickListener", R.menu.context_menu_fedit, R.id.mnuTrash);
        assertEquals(2, count(FEditText.class));

        // Finish editing: the card's JSON holds the edits and the pager is free again
        AppHost.pickMenuItem(fragment(), "menuItemClickListener", R.menu.context_menu_editor_main, R.id.mnuFinishEditing);
        assertTrue(swipeTaken());
        JSONArray texts = savedCard().getJSONArray("FancyTexts");
        String all = texts.toString();
        // The whole JSON is the failure message, so a miss shows what was saved.
        assertTrue(all, all.contains("Happy 30th") && all.contains("\"effect\":2") && all.contains("serif 1.ttf"));
        // The context-menu button is hidden once editing ends.
        assertEquals(View.GONE, viewer.findViewById(R.id.btnMainContextMenu).getVisibility());
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // With a null type the owner's runtime class is searched; getDeclaredField never looks
        // into superclasses, so a field declared by View must be reached by passing View.class.
        java.lang.reflect.Field field = (type == null ? owner.getClass() : type).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void stickersAreAddedFormattedAndCroppedFromThePickedImage() throws Exception {
        AppHost.pickMenuItem(fragment(), "menuItemClickListener", R.menu.context_menu_editor_main, R.id.mnuAddSticker);
        // Two stickers after the add, so the card already had one.
        assertEquals(2, count(ClipartView.class));
        assertEquals(ClipartChooserActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        ClipartView sticker = null;
        // Keeps the last ClipartView child in container order.
        for (int i = 0; i < items.getChildCount(); i++) if (items.getChildAt(i) instanceof ClipartView) sticker = (ClipartView) items.getChildAt(i);
        AppHost.pickMenuItem(sticker, "menuClickListener", R.menu.context_menu_clipart, R.id.mnuFormat);
        // the rotate buttons act on touch: a tap turns the sticker 5 degrees
        View rotateRight = sticker.findViewById(R.id.btnRotateRight);
        // Down and up 100 ms apart make a single tap.
        rotateRight.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        rotateRight.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idles the main looper for one second so work posted by the tap runs before the rotation
        // is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A single tap turns the container by exactly 5 degrees.
        assertEquals(5, sticker.findViewById(R.id.layoutClipartViewContainer).getRotation(), 0.01);
        // a press that a parent takes over leaves no turning step waiting
        rotateRight.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // ACTION_CANCEL is what a view gets when a parent intercepts the press.
        rotateRight.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // Reads View's private listener info, then the touch listener's own handler and repeater
        // fields by reflection.
        Object touch = field(field(rotateRight, View.class, "mListenerInfo"), null, "mOnTouchListener");
        // After the cancel the repeater Runnable must not be queued on that handler.
        assertFalse(((android.os.Handler) field(touch, null, "handler")).hasCallbacks((Runnable) field(touch, null, "repeater")));
        sticker.findViewById(R.id.btnFlipHorizontal).performClick();
        sticker.findViewById(R.id.btnDone).performClick();

        // Camera or gallery: the cropper asks for a picture and crops it, the clipart maker clips it
        AppHost.pickMenuItem(sticker, "menuClickListener", R.menu.context_menu_clipart, R.id.mnuCameraOrGallery);
        // The cropper is answered through AppHost, then the clipart maker's Clip button is
        // pressed.
        AppHost.cropPicked(viewer);
        AppHost.answer(viewer, ClipartMakerActivity.class, maker -> maker.findViewById(R.id.btnClipImage).performClick());
        ImageView image = sticker.findViewById(R.id.imgThumbnail);
        // The sticker's thumbnail must end with a drawable; the assertion holds only if
        // AppHost.settle reports the condition true.
        assertTrue(AppHost.settle(() -> image.getDrawable() != null));
        // The saved card's Cliparts array holds an imagebase64 key once the clipped picture is
        // stored.
        assertTrue(savedCard().getJSONArray("Cliparts").toString().contains("imagebase64"));
    }
}
