/*
 * Shows the attendance reward screen. On creation it reads these values from AppPreferences: the
 * period length, the comma-separated point list, the marks for points already given and today's
 * index. It then fills the large circle button with today's day and points and lays out a row of
 * day markers. The circle view sends the check-in request itself and reports back through its
 * ClickHandler. On success, today's marker plays its animation, and a close from either the close
 * button or the handler finishes the activity.
 */
package net.dalnebex.havana.ui.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;

public class AttendanceActivity extends BaseActivity
{

    private View closeButton;
    private AttendanceBtnCircleView circleView;
    private LinearLayout pointLayout;
    private TextView descText;

    private int weekCount;
    private String[] pointValues;
    private String todayDate;
    private String attendedMarks;
    private int todayIndex;

    private List<AttendancePointView> dayViews;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_view);
        closeButton = findViewById(R.id.attendance_btn_close);
        circleView = (AttendanceBtnCircleView) findViewById(R.id.attendance_btn_circle_view);
        pointLayout = (LinearLayout) findViewById(R.id.day_point_layout);
        descText = (TextView) findViewById(R.id.attendance_desc);

        weekCount = AppPreferences.getAttendancePeriod(this);
        // Split on commas so entry n holds the points for day n+1, in the same order the visible
        // markers are filled below.
        pointValues = AppPreferences.getAttendancePoint(this).split(",");
        todayDate = AppPreferences.getAttendanceContexts(this);
        attendedMarks = AppPreferences.getAttendanceGivedPoints(this);
        todayIndex = AppPreferences.getAttendanceIndex(this);
        dayViews = new ArrayList<>();

        descText.setText(AppPreferences.getAttendanceDescription(this));

        updateCircle();
        buildDayViews();
        bindListeners();
    }

    private void updateCircle()
    {
        // todayIndex is zero-based, so index 0 is shown as "Day 1".
        circleView.setDay(Integer.toString(todayIndex + 1));
        circleView.setPoint(pointValues[todayIndex]);
    }

    private void buildDayViews()
    {
        pointLayout.removeAllViews();
        dayViews.clear();
        // 25dp converted to pixels; used as a negative left margin so neighbouring markers
        // overlap.
        int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
        // which of the seven slots show a day, depending on the period length
        int[] daysMask;
        // The row always has seven slots and the mask picks which ones are used; a 5-day period
        // fills slots 1 to 5 and leaves the outer two blank, and any period other than 3, 5 or 7
        // falls back to the centred three-day pattern.
        switch (weekCount)
        {
            case 3:
                daysMask = new int[]{0, 0, 1, 1, 1, 0, 0};
                break;
            case 5:
                daysMask = new int[]{0, 1, 1, 1, 1, 1, 0};
                break;
            case 7:
                daysMask = new int[]{1, 1, 1, 1, 1, 1, 1};
                break;
            default:
                daysMask = new int[]{0, 0, 1, 1, 1, 0, 0};
                break;
        }
        // Counts only visible slots, so pointValues and attendedMarks are read by day number, not
        // slot number; with weekCount 3, slots 2, 3 and 4 read entries 0, 1 and 2.
        int pointIndex = 0;
        for (int i = 0; i < 7; i++)
        {
            AttendancePointView view = new AttendancePointView(this);
            // Zero width plus equal weight splits the row evenly among all seven slots, hidden
            // ones included.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.5f);
            if (i > 0)
            {
                params.leftMargin = -margin;
            }
            params.gravity = Gravity.CENTER;
            view.setLayoutParams(params);
            if (daysMask[i] == 1)
            {
                view.setPoint(HavanaUtils.parseIntSafe(pointValues[pointIndex]));
                view.setVisibility(View.VISIBLE);
                // Needs one mark character for every visible day; 'P' draws that day as already
                // pressed.
                char mark = attendedMarks.charAt(pointIndex);
                if (mark == 'P')
                {
                    view.setPressed(true);
                }
                // dayViews holds only visible days, in order, so its index equals the day index
                // that todayIndex uses.
                dayViews.add(view);
                pointIndex++;
            }
            else
            {
                view.setPoint(0);
                // INVISIBLE rather than GONE keeps the slot's space, so the visible days stay
                // centred.
                view.setVisibility(View.INVISIBLE);
            }
            pointLayout.addView(view);
        }
    }

    private void bindListeners()
    {
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AttendanceActivity.this.finish();
            }
        });
        circleView.setClickEvnetHandler(new AttendanceBtnCircleView.ClickHandler()
        {
            @Override
            public void onComplete(boolean success)
            {
                LogUtil.logDebugTagged("dev", "onComplate.. :: " + success);
                // Taps made while a request is pending arrive here as false and change nothing.
                if (success)
                {
                    dayViews.get(todayIndex).animateState();
                }
            }

            @Override
            public void onClose()
            {
                finish();
            }
        });
    }
}
