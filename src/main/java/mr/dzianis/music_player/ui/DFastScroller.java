package mr.dzianis.music_player.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mr.dzianis.music_player.util.ThemeTint;

/**
 * Fast scroller laid over a RecyclerView with the same bounds. A thumb at the end edge shows the
 * list position and can be dragged; touches elsewhere fall through to the list. With a
 * ValueFormatter, the indicator beside the thumb shows its label while dragging and fades out
 * after the finger is lifted. The list needs a LinearLayoutManager.
 */
public class DFastScroller extends FrameLayout {

    public interface ValueFormatter {
        /** Label for the thumb at top position y on a track of the given height. */
        String formatValue(float y, int height);
    }

    final TextView indicator;
    /** Set to keep the indicator when the running fade-out is cancelled. */
    boolean stayVisible;

    private final ObjectAnimator hideAnimator;
    private final Paint paint = new Paint();
    private final float thumbWidth, thumbHeight, touchWidth;
    private RecyclerView list;
    private ValueFormatter formatter;
    private boolean dragging;
    private float thumbTop;

    public DFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = 4 * density;
        thumbHeight = 48 * density;
        touchWidth = 32 * density;
        paint.setColor(ThemeTint.tintColor);

        indicator = new TextView(context);
        indicator.setVisibility(GONE);
        indicator.setBackgroundColor(ThemeTint.tintColor);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        indicator.setGravity(Gravity.CENTER);
        indicator.setMinWidth((int) thumbHeight);
        indicator.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) thumbHeight, Gravity.TOP | Gravity.END);
        params.setMarginEnd((int) touchWidth);
        addView(indicator, params);

        hideAnimator = ObjectAnimator.ofFloat(indicator, "alpha", 1f, 0f);
        hideAnimator.setDuration(333);
        hideAnimator.addListener(new HideOnEndListener(this));
    }

    /** Follows list; formatter may be null, then no indicator is shown. */
    public void attach(RecyclerView list, ValueFormatter formatter) {
        this.list = list;
        this.formatter = formatter;
        // onScrolled also comes after a layout that changes the visible range
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    private boolean canScroll() {
        return list != null && list.computeVerticalScrollRange() > list.computeVerticalScrollExtent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!canScroll()) return;
        float track = getHeight() - thumbHeight;
        if (!dragging) {
            int scrollable = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
            thumbTop = track * list.computeVerticalScrollOffset() / scrollable;
        }
        float left = isRtl() ? 0 : getWidth() - thumbWidth;
        canvas.drawRect(left, thumbTop, left + thumbWidth, thumbTop + thumbHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = isRtl() ? event.getX() : getWidth() - event.getX();
                // Returning false passes the gesture on to the list below.
                if (x > touchWidth || !canScroll()) return false;
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (formatter != null) showIndicator();
                scrollToThumb(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollToThumb(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (formatter != null) hideAnimator.start();
                invalidate();
                return true;
        }
        return false;
    }

    private void showIndicator() {
        if (hideAnimator.isRunning()) {
            stayVisible = true;
            hideAnimator.cancel();
        }
        indicator.setAlpha(1f);
        indicator.setVisibility(VISIBLE);
    }

    /** Centres the thumb on y and scrolls the list to the matching item. */
    private void scrollToThumb(float y) {
        int track = getHeight() - (int) thumbHeight;
        thumbTop = Math.max(0, Math.min(y - thumbHeight / 2, track));
        int last = list.getAdapter().getItemCount() - 1;
        ((LinearLayoutManager) list.getLayoutManager())
                .scrollToPositionWithOffset(Math.round(last * thumbTop / track), 0);
        if (formatter != null) {
            indicator.setText(formatter.formatValue(thumbTop, track));
            indicator.setTranslationY(thumbTop);
        }
        invalidate();
    }
}
