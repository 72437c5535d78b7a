/*
 * A LinearLayout that can block touch input for itself and its children: while touchEnabled is
 * false, dispatchTouchEvent returns false without passing the event on.
 */
package net.dalnebex.havana.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HomeLinearLayout extends LinearLayout {

    /**
     * Starts true, so touches pass normally unless this flag is cleared.
     */
    private boolean touchEnabled = true;
    
    public HomeLinearLayout(Context context) {
        super(context);
    }

    public HomeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are dispatched only while touchEnabled is set.
        return touchEnabled ? super.dispatchTouchEvent(ev) : touchEnabled;
    }

}
