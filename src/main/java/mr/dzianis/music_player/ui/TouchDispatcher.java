/*
 * The root frame of the main screen. A TouchListener may claim a gesture before any child sees it.
 * Window insets are recorded for later reads, and screen containers are added and removed as
 * children.
 */
package mr.dzianis.music_player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import mr.dzianis.music_player.ui.screens.ScreenContainer;

/**
 * Root of the main screen: hosts the overlay screens' containers and lets a listener take touches
 * before the children see them.
 */
public class TouchDispatcher extends FrameLayout {

    public interface TouchListener {
        boolean onInterceptTouch(MotionEvent e);
    }

    private TouchListener touchListener;
    private int insetTop, insetBottom;

    public TouchDispatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The listener is asked first; when it claims the event, FrameLayout's own interception is
        // not consulted.
        return (touchListener != null && touchListener.onInterceptTouch(e)) || super.onInterceptTouchEvent(e);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        insetTop = insets.getSystemWindowInsetTop();
        insetBottom = insets.getSystemWindowInsetBottom();
        // Passing the insets on to super still lets children receive them.
        return super.onApplyWindowInsets(insets);
    }

    public int getInsetTop() {
        return insetTop;
    }

    public int getInsetBottom() {
        return insetBottom;
    }

    public void addScreenContainer(ScreenContainer container) {
        addView(container);
    }

    public void removeScreenContainer(ScreenContainer container) {
        removeView(container);
    }
}
