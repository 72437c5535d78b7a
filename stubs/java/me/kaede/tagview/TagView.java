// Stand-in for me.kaede.tagview.TagView (android-tagview, the app's fork; not served): shows its tags as
// rounded labels, wrapped into rows, reports clicks, and keeps each tag's selected state
// (c(Tag) = is selected, a(Tag, boolean) = set selected and redraw, static a(Tag) = the tag's background).
package me.kaede.tagview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup {

    private final List<Tag> tags = new ArrayList<>();
    private OnTagClickListener onTagClickListener;
    private final int margin;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = Utils.dipToPx(context, 5);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        final TextView label = new TextView(getContext());
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tags.get(indexOfChild(v)), indexOfChild(v));
                }
            }
        });
        addView(label);
        bind(label, tag);
    }

    /** is the tag selected */
    public boolean c(Tag tag) {
        return tag.l;
    }

    /** selects or unselects the tag and redraws it with its current style */
    public void a(Tag tag, boolean selected) {
        tag.l = selected;
        int index = tags.indexOf(tag);
        if (index >= 0) {
            bind((TextView) getChildAt(index), tag);
        }
    }

    /** the tag's background: layoutColor, layoutColorPress when pressed, corners of radius */
    public static Drawable a(Tag tag) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(tag.layoutColorPress, tag.radius));
        states.addState(new int[]{}, shape(tag.layoutColor, tag.radius));
        return states;
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }

    /**
     * In android-tagview, a tag with isDeletable set shows a delete mark whose clicks go to an
     * OnTagDeleteListener. This stub's bind ignores isDeletable, so no tag can be deleted from the
     * view.
     */
    private void bind(TextView label, Tag tag) {
        label.setText(tag.text);
        label.setTextColor(tag.tagTextColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        label.setBackground(a(tag));
        label.setSelected(tag.l);
        label.setPadding(margin * 2, margin, margin * 2, margin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(available, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                x = 0;
                y += rowHeight + margin;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + margin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            widest = Math.max(widest, x - margin);
        }
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                x = 0;
                y += rowHeight + margin;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + margin;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
