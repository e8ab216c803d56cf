/*
 * Draws the separators after the rows, so the lines sit over the row content and move with rows
 * that slide.
 */
package mr.dzianis.music_player.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a 1 dp line of the given colour along the bottom of each row. The last row gets one only
 * when includeLast is true.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int thickness;
    private final boolean includeLast;

    public DividerDecoration(Context context, boolean includeLast, int color) {
        this.includeLast = includeLast;
        paint.setColor(color);
        // Density is rounded to whole pixels, at least one: density 2.625 gives 3 px and 0.75
        // gives 1 px.
        thickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft(), right = parent.getWidth() - parent.getPaddingRight();
        // Uses the adapter's item count, not the number of children on screen.
        int last = state.getItemCount() - 1;
        for (int i = 0, n = parent.getChildCount(); i < n; i++) {
            View child = parent.getChildAt(i);
            if (!includeLast && parent.getChildAdapterPosition(child) == last) continue;
            // Adding translationY keeps the line under a row that is animating or being dragged.
            float bottom = child.getBottom() + child.getTranslationY();
            // The line is thickness pixels tall, ends at the row's bottom, and stays inside the
            // list's side padding.
            canvas.drawRect(left, bottom - thickness, right, bottom, paint);
        }
    }
}
