/*
 * Custom circle button for attendance: it inflates its own layout and loops a hand animation over
 * it. On tap it sends a check-in request with a UTC timestamp, its salted hash and the stored
 * email and password. setPoint switches between a zero-point look and a point-showing look and
 * records which one in isZeroPoint, which later picks the matching pressed image. Request results
 * come back through ResultListener and are forwarded to the registered ClickHandler. Success swaps
 * to the pressed image and stops the hand; error clears the request flag and asks the host to
 * close.
 */
package net.dalnebex.havana.ui.home;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.RequestCheckAttendance;
import net.dalnebex.havanacore.request.ResultListener;

public class AttendanceBtnCircleView extends FrameLayout implements View.OnClickListener, ResultListener {
    private ImageView circleImage;
    private TextView dayText;
    private LinearLayout pointLayout;
    private TextView pointValueText;
    private TextView pointUnitText;
    private boolean isZeroPoint;
    private boolean isRequesting;
    private ImageView handImage;
    private Animation handAnimation;
    private ClickHandler clickHandler;

    public AttendanceBtnCircleView(Context context) {
        super(context);
        initViews();
    }

    public AttendanceBtnCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AttendanceBtnCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public AttendanceBtnCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added, so the findViewById calls below search
        // this view's children.
        View containerView = inflater.inflate(R.layout.attendance_btn_circle, this, false);
        addView(containerView);

        circleImage = (ImageView) findViewById(R.id.attendance_circle);
        dayText = (TextView) findViewById(R.id.attendance_circle_day);
        pointLayout = (LinearLayout) findViewById(R.id.attendacne_point_layout);
        pointValueText = (TextView) findViewById(R.id.attendance_point_value);
        pointUnitText = (TextView) findViewById(R.id.attendance_point_unit);
        isZeroPoint = false;
        isRequesting = false;
        handImage = (ImageView) findViewById(R.id.hand);
        handAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.attendance_hand_2);
        // restart the hand animation each time it ends
        handAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from the end callback makes the animation loop until onSuccess
                // removes this listener.
                handImage.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        handImage.startAnimation(handAnimation);
        bindClick();
    }

    private void bindClick() {
        circleImage.setOnClickListener(this);
    }

    public void setDay(String day) {
        dayText.setText("Day " + day);
    }

    public void setPoint(String point) {
        Resources resources = getContext().getResources();
        // Zero or negative points use the second circle image, hide the point text and push the
        // day label down 50dp; positive points show the value with the label at 28dp.
        if (HavanaUtils.parseIntSafe(point) <= 0) {
            circleImage.setImageResource(R.drawable.attendance_btn02);
            pointLayout.setVisibility(View.INVISIBLE);
            isZeroPoint = true;
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,resources.getDisplayMetrics());
            LayoutParams params = (LayoutParams) dayText.getLayoutParams();
            params.topMargin = margin;
        } else {
            circleImage.setImageResource(R.drawable.attendance_btn);
            pointLayout.setVisibility(View.VISIBLE);
            pointValueText.setText(point);
            isZeroPoint = false;
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,28,resources.getDisplayMetrics());
            LayoutParams params = (LayoutParams) dayText.getLayoutParams();
            params.topMargin = margin;
        }
        // The hand sits 28dp above the bottom in the zero-point look and 10dp in the point look.
        if (isZeroPoint) {
            LayoutParams lp = (LayoutParams) handImage.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, resources.getDisplayMetrics());
            lp.bottomMargin = margin;
        } else {
            LayoutParams lp = (LayoutParams) handImage.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.getDisplayMetrics());
            lp.bottomMargin = margin;
        }
    }

    /**
     * Only one handler is kept; a later call replaces the earlier one.
     */
    public void setClickEvnetHandler(ClickHandler handler) {
        clickHandler = handler;
    }

    @Override
    public void onClick(View v) {
        // isRequesting blocks duplicate requests and is cleared only in onError, so after a
        // success every further tap just reports onComplete(false).
        if (!isRequesting) {
            isRequesting = true;
            RequestCheckAttendance request = new RequestCheckAttendance();
            request.setDate(HavanaUtils.getUtcTimestamp(getContext()));
            // The hash is computed from the same timestamp string that is sent in the request.
            request.setHash(HavanaUtils.hashWithSalt(request.getDate()));
            request.setEmail(AppPreferences.getEmail(getContext()));
            request.setPassword(AppPreferences.getPassword(getContext()));
            HttpRequestSender sender = new HttpRequestSender();
            // Results come back to this view's onSuccess, onError and onFailure.
            sender.setListener(this);
            sender.setUrl(request.getUrl(), true);
            sender.send(request);
        } else if (clickHandler != null) {
            clickHandler.onComplete(false);
        }
    }

    @Override
    public void onSuccess(Object request, Object response) {
        // isZeroPoint from the last setPoint call decides which pressed image matches the current
        // look.
        if(isZeroPoint){
            circleImage.setImageResource(R.drawable.attendance_btn02_pressed);
        }else {
            circleImage.setImageResource(R.drawable.attendance_btn_pressed);
        }
        pointLayout.setVisibility(View.INVISIBLE);
        // The listener is removed before clearing, so the end callback does not start the
        // animation again.
        handAnimation.setAnimationListener(null);
        handImage.clearAnimation();
        handImage.setVisibility(View.INVISIBLE);
        if (clickHandler != null) {
            clickHandler.onComplete(true);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Clearing the flag allows a later tap to send again, although AttendanceActivity finishes
        // in its onClose.
        isRequesting = false;
        if (clickHandler != null) {
            clickHandler.onClose();
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
    }

    /**
     * Host callbacks: onComplete(true) reports a successful check-in and onComplete(false) a tap
     * ignored while a request is pending; onClose asks the host to dismiss after a request error.
     */
    public interface ClickHandler {
        void onClose();

        void onComplete(boolean success);
    }

}
