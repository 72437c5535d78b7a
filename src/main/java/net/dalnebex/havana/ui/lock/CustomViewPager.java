/*
 * Splits one gesture between two stacked pagers: this pager is the top layer, and each touch is
 * also forwarded to a second pager given through setBottomViewPager. That method must run before
 * any touch arrives, because dispatchTouchEvent uses bottomPager without a null check. Page-scroll
 * listeners on both pagers keep two shared flags up to date: canSwipeTop is false while the bottom
 * pager sits at position 0, and forwardToBottom is false while this pager is scrolled past its
 * first page. A gesture's direction is fixed by its first move beyond a small slop and is reset by
 * any other action.
 */
package net.dalnebex.havana.ui.lock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	boolean forwardToBottom = true;
	boolean canSwipeTop = true;

	private float touchDownX = -1;
	private float touchDownY = -1;
	private int touchSlop;
	private SwipeDirection swipeDirection = SwipeDirection.NOT_SET;
	private enum SwipeDirection {
		LEFT_TO_RIGHT,
		RIGHT_TO_LEFT,
		VERTICAL,
		NOT_SET
	}

	private boolean stopMoving;

	ViewPager bottomPager;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		initTouchSlop(context);
	}

	public CustomViewPager(Context context) {
		super(context);

		initTouchSlop(context);
	}

	public void setStopMoving(boolean stopMoving){
		this.stopMoving = stopMoving;
	}

	private void initTouchSlop(Context context) {
		final float density = context.getResources().getDisplayMetrics().density;
		// Slop is 2 dp converted to pixels; at density 3.0 it is 6 px, so a move must exceed 6 px
		// along its dominant axis before a direction is chosen.
		touchSlop = (int) (2.0f * density);
	}

	public void setBottomViewPager(ViewPager viewPager){
		bottomPager = viewPager;
		bottomPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if(position == 0){
					canSwipeTop = false;
				} else {
					canSwipeTop = true;
				}
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if(position == 0 && positionOffset > 0){
					forwardToBottom = false;
				} else {
					forwardToBottom = true;
				}
			}
			@Override
			public void onPageSelected(int position) {

			}
		});
	}

	// Mirrors touches to the bottom pager and keeps vertical swipes from moving this pager
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While set, every event is consumed here and neither pager sees it.
		if(stopMoving){
			return true;
		}

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		if(action == MotionEvent.ACTION_DOWN){
			touchDownX = x;
			touchDownY = y;

			bottomPager.dispatchTouchEvent(ev);
		} else if(action == MotionEvent.ACTION_MOVE){
			if (swipeDirection == SwipeDirection.NOT_SET) {
				float diff = (touchDownX - x);
				float touchDiffX = Math.abs(touchDownX - x);
				float touchDiffY = Math.abs(touchDownY - y);
				// Equal distances fall to the vertical branch; with dx = dy = 10 and a 6 px slop
				// the swipe becomes VERTICAL.
				if (touchDiffX > touchDiffY) {
					if (touchDiffX > touchSlop) {
						if (diff > 0) {
							swipeDirection = SwipeDirection.RIGHT_TO_LEFT;
						} else {
							swipeDirection = SwipeDirection.LEFT_TO_RIGHT;
						}
					}
				} else {
					if (touchDiffY > touchSlop) {
						swipeDirection = SwipeDirection.VERTICAL;
					}
				}
			}

			if(forwardToBottom){
				bottomPager.dispatchTouchEvent(ev);
			}

			// Returning false skips super, so this pager does not scroll, even though the bottom
			// pager may already have been given the same move.
			if(swipeDirection == SwipeDirection.VERTICAL){
				return false;
			} else {
				if (canSwipeTop) {
					return super.dispatchTouchEvent(ev);
				} else {
					return false;
				}
			}
		} else {
			// Up, cancel and every other non-down, non-move action end the gesture, so the next
			// move picks a new direction.
			swipeDirection = SwipeDirection.NOT_SET;
			bottomPager.dispatchTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}
}
