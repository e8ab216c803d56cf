package mr.dzianis.music_player.ui.slidinguppanel;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * Drag callback of a SlidingUpPanelLayout: moves its panel between the expanded and collapsed
 * tops, and settles the panel state once dragging stops.
 */
class PanelHost extends ViewDragHelper.Callback {
    final SlidingUpPanelLayout layout;

    PanelHost(SlidingUpPanelLayout layout) {
        this.layout = layout;
    }

    /**
     * A ViewDragHelper state: 0 idle, 1 dragging, 2 settling.
     */
    void setState(int state) {
        if (state == ViewDragHelper.STATE_IDLE) {
            layout.settleState();
        } else if (state == ViewDragHelper.STATE_DRAGGING) {
            layout.setPanelStateInternal(SlidingUpPanelLayout.PanelState.DRAGGING);
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {
        setState(state);
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return child == layout.panel && !layout.dragBlocked;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        layout.onPanelMoved(top);
    }

    /**
     * A fling goes on in its direction, stopping at the anchor when it lies on the way; without
     * one the panel goes to the nearest of collapsed, anchor and expanded.
     */
    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        float offset = layout.slideOffset, anchor = layout.anchorPoint;
        float target;
        if (yvel < 0) {
            target = offset < anchor ? anchor : 1;
        } else if (yvel > 0) {
            target = offset > anchor ? anchor : 0;
        } else if (offset > (1 + anchor) / 2) {
            target = 1;
        } else if (offset > anchor / 2) {
            target = anchor;
        } else {
            target = 0;
        }
        layout.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), layout.topFor(target));
        layout.invalidate();
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        return layout.slideRange;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        return Math.max(layout.topFor(1), Math.min(top, layout.topFor(0)));
    }
}
