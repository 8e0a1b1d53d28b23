/*
 * Checks the editor's rules on the first bundled birthday card, opened in edit mode. The card JSON
 * survives an export and reload. A shadow and an effect exclude each other, and colours can be
 * copied and pasted between texts. Keys pass through while no text is edited, and text size is
 * bounded. card() reads the JSON exported by the viewer's first fragment, and text() reads a child
 * of the items container; both go through the current fields, so a reopened viewer needs the
 * fields reassigned.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.customviews.ftextview.FEditText;
import app.fragments.CardViewerFragment;
import bys.activities.CardViewerSliderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mbc.tools.finance.greetingcardsgallery.R;

/** The editor's card JSON, the effect/shadow exclusion, colour copy and paste, and the size bounds. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    private CardViewerSliderActivity viewer;
    private ViewGroup items;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        viewer = AppHost.openViewer("cards_p_birthday.js", 0).get();
        items = viewer.findViewById(R.id.layoutCardItemsContainer);
        // Edit mode is entered before the text buttons and menus are used.
        viewer.findViewById(R.id.layoutToolbuttonEdit).performClick();
    }

    private JSONObject card() throws Exception {
        return new JSONObject(((CardViewerFragment) viewer.getSupportFragmentManager().getFragments().get(0)).toCardData().data);
    }

    private FEditText text(int index) {
        return (FEditText) items.getChildAt(index);
    }

    @Test
    public void cardJsonKeepsTextsStickersAndBackgroundThroughALoad() throws Exception {
        JSONObject card = card();
        assertEquals("b1", card.getString("bckimageid"));
        assertEquals(1, card.getInt("Orientation"));
        JSONArray texts = card.getJSONArray("FancyTexts");
        assertEquals("Happy Birthday", texts.getJSONObject(0).getString("strMessageText"));
        assertEquals(0, texts.getJSONObject(0).getInt("effect"));
        assertEquals("sans 1.ttf", texts.getJSONObject(1).getString("strFontName"));
        assertEquals(-16777216, texts.getJSONObject(1).getInt("intFontColor"));
        assertEquals("c3", card.getJSONArray("Cliparts").getJSONObject(0).getString("imageid"));

        // the exported card, shown again, exports the same texts, stickers and background
        viewer = AppHost.openViewer(new JSONObject().put("ids", new JSONArray().put("again"))
                .put("data", new JSONObject().put("again", card)), 0).get();
        // items is reassigned so the container of the new viewer is read.
        items = viewer.findViewById(R.id.layoutCardItemsContainer);
        JSONObject again = card();
        // The first two texts are compared key by key; effect uses -1 when absent, so a text
        // without an effect on both sides still counts as equal.
        for (int i = 0; i < 2; i++) {
            JSONObject before = card.getJSONArray("FancyTexts").getJSONObject(i);
            JSONObject after = again.getJSONArray("FancyTexts").getJSONObject(i);
            for (String key : new String[] {"strMessageText", "strFontName", "intFontColor", "percTop", "percLeft", "alignment"}) {
                assertEquals(key, before.get(key), after.get(key));
            }
            assertEquals(before.optInt("effect", -1), after.optInt("effect", -1));
        }
        JSONObject sticker = again.getJSONArray("Cliparts").getJSONObject(0);
        assertEquals("c3", sticker.getString("imageid"));
        // Sticker position is compared within 0.001, since it passes through layout on reload.
        assertEquals(card.getJSONArray("Cliparts").getJSONObject(0).getDouble("percTop"), sticker.getDouble("percTop"), 0.001);
        assertEquals("b1", again.getString("bckimageid"));
    }

    @Test
    public void aShadowClearsTheEffectAndAnEffectClearsTheShadow() throws Exception {
        FEditText title = text(0);
        // The shadow button sets shadow 4 and removes any effect.
        title.findViewById(R.id.btnShadow).performClick();
        JSONObject first = card().getJSONArray("FancyTexts").getJSONObject(0);
        assertEquals(4, first.getInt("shadow"));
        assertFalse(first.has("effect"));

        title.findViewById(R.id.btnEffects).performClick();
        GridView effects = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.gridFontsList);
        // Effect grid position 3 stores effect 4, and the shadow key is removed.
        effects.performItemClick(effects, 3, 3);
        first = card().getJSONArray("FancyTexts").getJSONObject(0);
        assertEquals(4, first.getInt("effect"));
        assertFalse(first.has("shadow"));

        // a new size brings the effect along: the engrave shadow grows with the text
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 30; i++) title.findViewById(R.id.btnFontSizePlus).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TextView shown = title.findViewById(R.id.txtFTextView);
        // Engrave shadow radius is text size / 30; for example a size of 60 gives a radius of 2.
        assertEquals(title.getTextSize() / 30, shown.getShadowRadius(), 0.01);
    }

    @Test
    public void aStickerWhoseImageDidNotComeTakesNoColour() throws Exception {
        JSONObject card = card();
        // imageid "missing" is put on the sticker so that its image does not come.
        card.getJSONArray("Cliparts").getJSONObject(0).put("imageid", "missing");
        viewer = AppHost.openViewer(new JSONObject().put("ids", new JSONArray().put("m"))
                .put("data", new JSONObject().put("m", card)), 0).get();
        viewer.findViewById(R.id.layoutToolbuttonEdit).performClick();
        AppHost.settle(() -> false);
        ViewGroup all = viewer.findViewById(R.id.layoutCardItemsContainer);
        View sticker = null;
        // The last ClipartView among the container's children is taken as the sticker.
        for (int i = 0; i < all.getChildCount(); i++) if (all.getChildAt(i) instanceof bys.customviews.clipart.ClipartView) sticker = all.getChildAt(i);
        sticker.findViewById(R.id.btnStickerColor).performClick();
        // The colour strip stays GONE after the colour button is pressed.
        assertEquals(View.GONE, sticker.findViewById(R.id.layoutColorStrip).getVisibility());
    }

    @Test
    public void copiedColourIsPastedOnAnotherText() throws Exception {
        // Copies the colour of text 1 and pastes it onto text 0 through each text's
        // menuClickListener.
        AppHost.pickMenuItem(text(1), "menuClickListener", R.menu.context_menu_fedit, R.id.mnuCopyColor);
        AppHost.pickMenuItem(text(0), "menuClickListener", R.menu.context_menu_fedit, R.id.mnuPasteColor);
        assertEquals(-16777216, text(0).getTextColor());
    }

    @Test
    public void keysGoOnToTheScreenWhileNoTextIsBeingEdited() {
        // While no text is being edited, dispatchKeyEventPreIme returns false for both back and a
        // letter, leaving them to the screen.
        assertFalse(text(0).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(text(0).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void textSizeStopsAtFiveAndFiveHundred() {
        FEditText title = text(0);
        // Six hundred presses go well past the top; the size must stop between 500 and just under
        // 501.
        for (int i = 0; i < 600; i++) title.findViewById(R.id.btnFontSizePlus).performClick();
        assertTrue(title.getTextSize() >= 500 && title.getTextSize() < 501);
        // Six hundred presses down must stop the size above 4 and at most 5.
        for (int i = 0; i < 600; i++) title.findViewById(R.id.btnFontSizeMinus).performClick();
        assertTrue(title.getTextSize() > 4 && title.getTextSize() <= 5);
    }
}
