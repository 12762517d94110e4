/*
 * Converts the dp spacing to pixels once, in the constructor, and gives it as each item's offset.
 */
package com.welrotro.clownwp;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

/**
 * Leaves the same space, given in dp, on every side of each item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private final int spacing;

    public SpacingItemDecoration(Context context, float spacingDp)
    {
        spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
    {
        // Both neighbours are offset, so the gap between two items is twice the spacing, while the
        // outer edges get it once.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
