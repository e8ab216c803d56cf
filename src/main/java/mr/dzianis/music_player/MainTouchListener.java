/*
 * Touch interceptor for the main screen: a touch is consumed whenever the activity's overlay is
 * showing, and the touch handler is consulted only when the overlay is not showing.
 */
package mr.dzianis.music_player;

import android.view.MotionEvent;

import mr.dzianis.music_player.ui.TouchDispatcher;

class MainTouchListener implements TouchDispatcher.TouchListener {

    MainTouchListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouch(MotionEvent e) {
        return activity.overlay.isShowing()
                || activity.touchHandler.handleTouch(e);
    }

    final ActivityMain activity;

}
