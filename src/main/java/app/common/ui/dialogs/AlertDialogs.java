/*
 * Builds platform AlertDialogs in one of three button layouts and shows them at once. Each method
 * returns the shown dialog so the caller can dismiss it or fetch its buttons. Nothing is kept
 * between calls.
 */
package app.common.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's three dialog forms: a message with an OK button, an OK/Cancel confirmation and a
 * dialog around a view.
 */
public class AlertDialogs {

    /**
     * An icon of 0 shows none. The listener, which may be null, runs on OK.
     */
    public static AlertDialog showMessageDialog(Context context, String title, String message, int icon,
                                                DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener);
        if (icon != 0) builder.setIcon(icon);
        // show() creates and displays the dialog in one step, so the context must be able to host
        // a window, such as a running activity.
        return builder.show();
    }

    /**
     * The listener runs on OK only; Cancel just closes the dialog.
     */
    public static AlertDialog showConfirmDialog(Context context, String message,
                                                DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A null button text leaves that button out. The listener runs on the positive button only.
     */
    public static AlertDialog showViewDialog(Context context, String title, View view, String positiveText,
                                             String negativeText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);
        if (positiveText != null) builder.setPositiveButton(positiveText, listener);
        // The negative button always has a null listener, so it can only close the dialog.
        if (negativeText != null) builder.setNegativeButton(negativeText, null);
        return builder.show();
    }
}
