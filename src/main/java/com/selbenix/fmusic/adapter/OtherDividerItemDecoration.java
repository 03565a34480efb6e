/*
 * Draws a line of one colour under each row of a RecyclerView. The constructor converts the height
 * from dp to pixels once and stores it as the paint's stroke width. getItemOffsets then reserves
 * that many pixels below each row, and onDraw paints the line centred in that gap.
 */
package com.selbenix.fmusic.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class OtherDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();

    public OtherDividerItemDecoration(@NonNull final Context context, @ColorInt final int color, @FloatRange(from = 0, fromInclusive = false) final float dividerHeight) {
        mPaint.setColor(color);
        // Example: 1 dp on a density-2 screen gives a 2 px stroke.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeight, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int position = lp.getViewAdapterPosition();
        // The gap is the stroke width truncated to an int, so a 2.7 px stroke reserves 2 px.
        if (position < state.getItemCount())
            outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
        else
            outRect.setEmpty();
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {

        // Half the stroke, because the line is drawn centred on its y. A 2 px stroke draws at
        // bottom + 1 and so covers bottom to bottom + 2.
        final int offset = (int) (mPaint.getStrokeWidth() / 2F);
        // Only attached children are visited, so rows off screen get no line.
        for (int i = 0; i < parent.getChildCount(); ++i) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int position = lp.getViewAdapterPosition();
            if (position < state.getItemCount())
                canvas.drawLine(child.getLeft(), child.getBottom() + offset, child.getRight(), child.getBottom() + offset, mPaint);
        }
    }

}
