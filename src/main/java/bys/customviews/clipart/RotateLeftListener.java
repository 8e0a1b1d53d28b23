/*
 * Rotates the clipart container anticlockwise while its button is touched. A short tap turns it 5
 * degrees once on release. Holding the button for 300 ms starts RotateLeftRepeater, which turns it
 * again every 200 ms and sets repeating, so the release adds no extra step.
 */
package bys.customviews.clipart;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class RotateLeftListener implements View.OnTouchListener {
    final Handler handler;
    final Runnable repeater;
    /**
     * Shared with the repeater: set by it once the first repeat runs, and read on ACTION_UP.
     */
    boolean repeating ;
    final ClipartView clipartView;

    RotateLeftListener(ClipartView view) {
        clipartView  = view;
        handler = new Handler();
        repeating = false;
        repeater = new RotateLeftRepeater(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                repeating = false;
                // Starts repeating only if the finger stays down 300 ms; a shorter tap cancels
                // this on ACTION_UP.
                handler.postDelayed(repeater, 300);
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(repeater);
                // Only a tap that never repeated gets the single 5-degree step.
                if (!repeating) {
                    clipartView.container.animate().rotationBy(-5f);
                }
                break;
        }
        // Returns false so the button still gets its usual touch handling.
        return false;
    }

}
