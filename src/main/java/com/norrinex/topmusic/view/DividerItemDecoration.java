/*
 * Draws a divider drawable between RecyclerView items along one axis. getItemOffsets makes room
 * before every item except the first, and onDraw paints the divider into that room.
 */
package com.norrinex.topmusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        // Any value other than RecyclerView.HORIZONTAL is treated as vertical.
        this.orientation = orientation;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0, and NO_POSITION (-1) for a view being removed, get no space, so the list has
        // no leading divider.
        if (parent.getChildAdapterPosition(view) <= 0) return;
        if (orientation == RecyclerView.HORIZONTAL) outRect.left = divider.getIntrinsicWidth();
        else outRect.top = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider fills the gap just before the child: to its left when horizontal, above
            // it when vertical.
            if (orientation == RecyclerView.HORIZONTAL) divider.setBounds(child.getLeft() - divider.getIntrinsicWidth(), child.getTop(), child.getLeft(), child.getBottom());
            else divider.setBounds(child.getLeft(), child.getTop() - divider.getIntrinsicHeight(), child.getRight(), child.getTop());
            divider.draw(canvas);
        }
    }
}
