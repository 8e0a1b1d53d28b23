/*
 * Reaches the private mPopup field of the androidx PopupMenu by reflection and turns on its forced
 * icon display, so icons appear when the menu is shown.
 */
package app.common.util.ui;

import android.util.Log;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import java.lang.reflect.Field;

/**
 * PopupMenu hides item icons by default; this makes it show them.
 */
public class MenuHelper {

    public static void showMenuIcons(PopupMenu popupMenu) {
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
        } catch (ReflectiveOperationException e) {
            // If the field is missing, the menu still works, only without icons.
            Log.w("MenuHelper", "menu icons stay hidden", e);
        }
    }
}
