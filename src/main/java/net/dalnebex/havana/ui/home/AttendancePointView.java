/*
 * A circular day marker inflated from attendance_point_circle that shows either a point number or
 * a check mark over a circle image. setPoint chooses which of the two is shown and records the
 * choice in showCheck. animateState then plays the attendance_point_2 animation on the circle and
 * ends on the pressed look: white number text or the pressed check image. setPressed(true) applies
 * the same pressed look without animating. Call setPoint before animateState or setPressed, since
 * both read showCheck, which starts true.
 */
package net.dalnebex.havana.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.dalnebex.adpocket.R;

public class AttendancePointView extends FrameLayout {

    public AttendancePointView(Context context) {
        super(context);

        // The child views are looked up right after inflation, so all four view fields are set
        // once the constructor returns.
        this.initViews();
    }

    private ImageView dayCircle;
    private TextView dayPoint;
    private ImageView dayCircleCheck;
    private ImageView dayCircleCheckPressed;
    private boolean showCheck;
    private boolean pressed;
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This is passed as the parent only to build layout params; the inflated root is then
        // added with addView, and findViewById searches that added subtree.
        View view = inflater.inflate(R.layout.attendance_point_circle, this, false);
        addView(view);

        this.dayCircle = (ImageView) findViewById(R.id.day_circle);
        this.dayPoint = (TextView) findViewById(R.id.day_point);
        this.dayCircleCheck = (ImageView) findViewById(R.id.day_circle_check);
        this.dayCircleCheckPressed = (ImageView) findViewById(R.id.day_circle_check_pressed);

        // These defaults match the check state, so animateState without an earlier setPoint
        // animates toward the check.
        this.showCheck = true;
        this.pressed = false;
    }

    public void animateState() {
        if(this.showCheck) {
            this.animateToCheck();
        } else {
            this.animateToPoint();
        }
    }

    public void setPoint(int point) {
        // Any positive count shows its number and hides the check: setPoint(5) shows "5". A zero
        // or negative count shows the check instead: setPoint(0) hides the number.
        if(point>0) {
            this.dayPoint.setVisibility(VISIBLE);
            this.dayPoint.setText(Integer.toString(point));
            this.dayCircleCheck.setVisibility(INVISIBLE);
            this.showCheck = false;
        } else {
            this.dayPoint.setVisibility(INVISIBLE);
            this.dayCircleCheck.setVisibility(VISIBLE);
            this.showCheck = true;
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;

        // Only true changes the images; false just stores the flag and leaves the current look in
        // place.
        if(pressed) {
            this.dayCircle.setImageResource(R.drawable.attendance_count_bg_pressed);
            if(this.showCheck) {
                this.dayCircleCheck.setVisibility(INVISIBLE);
                this.dayCircleCheckPressed.setVisibility(VISIBLE);
            } else {
                this.dayPoint.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    private void animateToPoint() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.attendance_point_2);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The circle takes the pressed background as soon as the animation starts, with
                // the number drawn black; at the end the number turns white, which matches what
                // setPressed(true) produces.
                dayCircle.setImageResource(R.drawable.attendance_count_bg_pressed);
                dayPoint.setTextColor(Color.parseColor("#000000"));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dayCircle.setImageResource(R.drawable.attendance_count_bg_pressed);
                dayPoint.setTextColor(Color.parseColor("#ffffff"));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Only the circle image is animated; the text and check views change through the listener
        // callbacks.
        this.dayCircle.startAnimation(animation);
    }

    private void animateToCheck() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.attendance_point_2);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dayCircle.setImageResource(R.drawable.attendance_count_bg_pressed);
                // The plain check is visible while the circle animates and is swapped for the
                // pressed check when the animation ends.
                dayCircleCheck.setVisibility(VISIBLE);
                dayCircleCheckPressed.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dayCircle.setImageResource(R.drawable.attendance_count_bg_pressed);
                dayCircleCheck.setVisibility(INVISIBLE);
                dayCircleCheckPressed.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.dayCircle.startAnimation(animation);
    }
}
