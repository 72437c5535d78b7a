/*
 * Makes the horizontal pager page vertically by remapping both input and layout. Touch points are
 * scaled into the swapped axis before the base class sees them. A fixed VerticalTransformer is
 * always installed, and it shifts each page after the caller's transformer has run. The caller's
 * transformer lives in a field and is called from inside that wrapper, so setPageTransformer must
 * never hand it straight to the base class.
 */
package net.dalnebex.havana.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically. Touches are handed to the horizontal pager with x and y
 * swapped, and every page is moved from its horizontal place to the matching vertical one before
 * the caller's page transformer runs on it.
 */
public class VerticalViewPager extends ViewPager {

    /**
     * The caller's transformer. It stays null until setPageTransformer is called, because the
     * constructor installs the wrapper through super.
     */
    private PageTransformer pageTransformer;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Edge glow follows the base class's horizontal axis, so it is switched off.
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Installed here so that pages are laid out vertically even if no transformer is ever set.
        super.setPageTransformer(true, new VerticalTransformer());
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        pageTransformer = transformer;
        super.setPageTransformer(reverseDrawingOrder, new VerticalTransformer());
    }

    private class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Reset first so last frame's offset is not added to again below. The caller's
            // transformer therefore starts from zero: its translationY is kept and added to, while
            // any translationX it sets is replaced.
            page.setTranslationY(0);
            if (pageTransformer != null) {
                pageTransformer.transformPage(page, position);
            }
            // cancel the horizontal offset and put the page above or below instead
            page.setTranslationX(page.getWidth() * -position);
            // For position 1 on a 1080x1920 page, X becomes -1080, which cancels the pager's +1080
            // layout offset, and Y gains +1920, which puts the page just below.
            page.setTranslationY(page.getTranslationY() + page.getHeight() * position);
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scales rather than swapping raw values, so the point stays inside the view. On a
        // 1080x1920 view, (0, 1920) maps to (1080, 0), and mapping that again gives back (0,
        // 1920).
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        // Mutates the event in place and returns the same object, so a second call undoes the
        // first.
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Restores the original coordinates, because the same event object is still used by the
        // caller after interception is decided.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The coordinates are left swapped after this call.
        return super.onTouchEvent(swapXY(ev));
    }
}
