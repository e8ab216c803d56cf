/*
 * Keeps the playback controls on screen while a finger moves over them, and hides them again 1999
 * ms after the touch ends. The first move of each gesture cancels any pending hide, while lifting
 * or cancelling the touch posts the hide again. Nothing happens while the panel is locked, and the
 * listener never consumes the event.
 */
package mr.dzianis.music_player;

import android.view.MotionEvent;
import android.view.View;

class ControlsTouchListener implements View.OnTouchListener {

    /**
     * Down time of the gesture whose move already cancelled the hide. It starts at -1, so the
     * first move of any gesture cancels the hide.
     */
    private long lastDownTime;
    final ActivityMain activity;

    ControlsTouchListener(ActivityMain mainActivity) {
        activity = mainActivity;
        lastDownTime = -1;
    }

    public boolean onTouch(View view, MotionEvent event) {

        if (!activity.controlsPanel.isLocked()) {
            int action = event.getActionMasked();
            // DOWN and any action other than UP, MOVE and CANCEL returns without effect.
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    long downTime = event.getDownTime();
                    // A gesture sends many MOVE events that share one down time, so the hide is
                    // cancelled just once per gesture.
                    if (lastDownTime != downTime) {
                        lastDownTime = downTime;
                        activity.controlsPanel.removeCallbacks(activity.hideControlsRunnable);
                    }
                    return false;
                } else if (action != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
            }
            // Reached only for UP and CANCEL. MOVE and every other action have returned above.
            activity.controlsPanel.postDelayed(activity.hideControlsRunnable, 1999);
        }
        return false;
    }

}
