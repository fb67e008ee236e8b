/*
 * Draws the theme's listDivider drawable between the items of a RecyclerView that uses a
 * LinearLayoutManager. getItemOffsets reserves the divider's size before every item after the
 * first: space on top in vertical lists, space on the left in horizontal ones. onDraw paints the
 * divider just past the bottom or right edge and margin of each visible child. The space comes
 * from the layout manager's orientation, but the drawing uses the orientation given to the
 * constructor, so both should be set the same for the dividers to land in the reserved gaps.
 */
package com.privenex.batmax.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single attribute, read at index 0 in the constructor.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Equal to the LinearLayoutManager constants, so they compare directly with the layout
     * manager's getOrientation().
     */
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;

    private int mOrientation;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, int orientation) {
        // mDivider is null when the theme defines no listDivider; getItemOffsets then reserves no
        // space and onDraw draws nothing.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();

        setOrientation(orientation);

    }

    /**
     * Accepts only the two list constants. Any other value, such as 2, throws before mOrientation
     * changes.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }


    /**
     * Runs before the item views are drawn, so the dividers sit beneath the items.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each divider spans the padded width. For example, a child with bottom 200, bottomMargin 8
     * and a divider height of 2 gets bounds from top 208 to bottom 210. A divider is also drawn
     * after the last visible child.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);

        }

    }

    /**
     * Same as drawVertical but turned sideways. A child with right 150, rightMargin 0 and a
     * divider width of 1 gets the divider from x 150 to 151, spanning the padded height.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Uses the adapter position, not the child index, so the first item gets no gap even when
        // scrolled partly away. A view with no adapter position returns -1 and also gets no
        // offset.
        int index = parent.getChildAdapterPosition(view);

        if (mDivider != null) {
            // For three items with a divider height of 2, the top offsets are 0, 2 and 2.
            if (index >= 1) {
                if (getOrientation(parent) == VERTICAL_LIST) {
                    outRect.top = mDivider.getIntrinsicHeight();
                } else {
                    outRect.left = mDivider.getIntrinsicWidth();
                }
            }
        }
    }

    /**
     * Throws for any layout manager that is not a LinearLayoutManager, and also when none is set.
     */
    private int getOrientation(RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
        return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }


}
