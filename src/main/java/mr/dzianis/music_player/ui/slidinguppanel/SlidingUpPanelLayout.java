/*
 * A two-child layout whose second child is the panel. onMeasure fixes slideRange, and onLayout
 * places the panel at topFor(slideOffset). Touches go to a ViewDragHelper, whose PanelHost
 * callback moves the panel. Each move runs onPanelMoved, which recomputes slideOffset and notifies
 * listeners. When the drag stops, settleState names the resting state. setPanelState either places
 * the panel directly before the first layout, or lets the helper slide it, with computeScroll
 * driving each settling frame.
 */
package mr.dzianis.music_player.ui.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, and a panel that shows its top panelHeight pixels at the bottom
 * and slides up over the content. The slide offset runs from 0 (collapsed) to 1 (expanded); an
 * anchor point below 1 adds a stop in between.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    PanelState panelState = PanelState.COLLAPSED;
    /**
     * The default of 1 makes the anchor coincide with expanded, leaving only the two end stops.
     */
    float anchorPoint = 1f;
    float slideOffset;
    /**
     * Pixels between the collapsed and expanded tops, recomputed on every measure.
     */
    int slideRange;
    View panel;
    /**
     * Decided at each ACTION_DOWN by the drag filter and read by PanelHost.tryCaptureView.
     */
    boolean dragBlocked;
    final ViewDragHelper dragHelper;
    private final PanelHost host = new PanelHost(this);
    private final PanelDragFilter dragFilter = new PanelDragFilter();
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private int panelHeight;
    private boolean touchEnabled = true;
    private boolean laidOut;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The sensitivity of 0.5 halves the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 0.5f, host);
        // The default collapsed height is 68 dp.
        panelHeight = (int) (68 * getResources().getDisplayMetrics().density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setAnchorPoint(float anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The controls stay put (no auto-hide) unless the panel is fully open. */
    public boolean isLocked() {
        return panelState != PanelState.EXPANDED;
    }

    public boolean isTouchEnabled() {
        return touchEnabled && panel != null;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    /**
     * Slides the panel to the state; before the first layout it is placed there at once. DRAGGING
     * is not a target and is ignored.
     */
    public void setPanelState(PanelState state) {
        if (state == PanelState.DRAGGING || state == panelState || panel == null) return;
        float target = state == PanelState.EXPANDED ? 1 : state == PanelState.ANCHORED ? anchorPoint : 0;
        if (!laidOut) {
            slideOffset = target;
            setPanelStateInternal(state);
            requestLayout();
        } else if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topFor(target))) {
            invalidate();
        } else {
            // Already in place: no settling follows, so the state is settled after this event.
            post(new DeferredPanelRunnable(host));
        }
    }

    void setPanelStateInternal(PanelState state) {
        if (state == panelState) return;
        PanelState old = panelState;
        panelState = state;
        for (PanelSlideListener l : listeners) l.onPanelStateChanged(panel, old, state);
    }

    /**
     * Names the state the panel rests in: the ends, or the anchor anywhere between them.
     */
    void settleState() {
        // Only exact ends count as expanded or collapsed; any other resting offset is reported as
        // ANCHORED.
        setPanelStateInternal(slideOffset >= 1 ? PanelState.EXPANDED : slideOffset <= 0 ? PanelState.COLLAPSED : PanelState.ANCHORED);
    }

    void onPanelMoved(int top) {
        // For example, a height of 1000, no padding and panelHeight 68 give slideRange 932 and
        // topFor(0) = 932; a top of 466 yields offset 0.5.
        slideOffset = slideRange > 0 ? (float) (topFor(0) - top) / slideRange : 0;
        for (PanelSlideListener l : listeners) l.onPanelSlide(panel, slideOffset);
    }

    int topFor(float offset) {
        // Offset 0 leaves panelHeight pixels visible above the bottom padding, and offset 1 places
        // the panel at the top padding.
        return getMeasuredHeight() - getPaddingBottom() - panelHeight - (int) (offset * slideRange);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            panel = getChildAt(1);
            panel.setOnClickListener(new PanelClickListener(this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // If panelHeight exceeds the inner height this goes negative; onPanelMoved then reports
        // offset 0.
        slideRange = innerHeight - panelHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content stops above the collapsed panel; the panel may cover everything.
            int childHeight = child == panel ? innerHeight : innerHeight - panelHeight;
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Laying the panel out at the current offset keeps it in place across relayouts.
            int top = child == panel ? topFor(slideOffset) : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        laidOut = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !isTouchEnabled()) {
            dragHelper.cancel();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The view under the finger is found once per gesture, so dragBlocked holds until the
            // next ACTION_DOWN.
            dragBlocked = !dragFilter.canDrag(findViewAt(this, (int) ev.getX(), (int) ev.getY()));
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !isTouchEnabled()) return super.onTouchEvent(ev);
        dragHelper.processTouchEvent(ev);
        // Consumes the event while the panel is under the finger or captured, so the rest of the
        // gesture keeps arriving.
        return dragHelper.isViewUnder(panel, (int) ev.getX(), (int) ev.getY()) || dragHelper.getCapturedView() != null;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * The deepest visible view under the point, given in the group's coordinates.
     */
    private static View findViewAt(ViewGroup group, int x, int y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                // Coordinates are shifted into the child's frame, including its scroll, before
                // searching deeper.
                return child instanceof ViewGroup ? findViewAt((ViewGroup) child, x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY()) : child;
            }
        }
        // When no visible child contains the point, the group itself is the result.
        return group;
    }
}
