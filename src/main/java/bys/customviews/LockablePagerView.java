/*
 * A ViewPager whose paging by touch can be switched off with setLocked: while locked it neither
 * intercepts nor handles touch events, so swipes stop turning pages while child views still get
 * their touches.
 */
package bys.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockablePagerView extends ViewPager {
    private boolean _bLocked = false;

    public LockablePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {return _bLocked ? false : super.onInterceptTouchEvent(event);}

    @Override
    public boolean onTouchEvent(MotionEvent event) {return _bLocked ? false : super.onTouchEvent(event);}

    /**
     * Each touch event reads the flag, so a change applies from the next event, even in the middle
     * of a gesture.
     */
    public void setLocked(boolean locked){_bLocked = locked;}
}
