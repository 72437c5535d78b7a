/*
 * Banner bar that inflates the top_banner layout into itself and exposes setters for its title,
 * back button and sub-menu text. Both constructors store the context and inflate the children
 * before any setter can be used.
 */
package net.dalnebex.havana.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dalnebex.adpocket.R;

public class TopView extends LinearLayout {
    TextView titleView;
    ImageView backView;
    TextView subMenuView;
    /**
     * Kept so the back button's default action can finish the hosting screen.
     */
    Context context;

    public TopView(Context context) {
        super(context);

        this.context = context;

        initViews();
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initViews();
    }

    private void initViews() {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The banner is inflated without a parent and then added as this layout's only child, so
        // findViewById looks it up inside that child.
        addView(layoutInflater.inflate(R.layout.top_banner, null));

        titleView = (TextView) findViewById(R.id.top_banner_title);

        backView = (ImageView) findViewById(R.id.top_banner_back);

        subMenuView = (TextView) findViewById(R.id.top_banner_sub_menu);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Also makes the back button visible. A null listener falls back to finishing the host, which
     * requires the stored context to be an Activity; any other context makes the cast throw
     * ClassCastException on click.
     */
    public void setBackBtnAction(View.OnClickListener clickListener) {
        backView.setVisibility(View.VISIBLE);
        if (clickListener == null) {
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
        } else
            backView.setOnClickListener(clickListener);

    }

    public void setSubMenu(String subMenu) {
        subMenuView.setText(subMenu);
    }

    /**
     * Sets only the click listener; text comes from setSubMenu, so the two calls are independent
     * and either order works.
     */
    public void setSubMenuClickListener(OnClickListener onClickListener) {
        subMenuView.setOnClickListener(onClickListener);

    }
}
