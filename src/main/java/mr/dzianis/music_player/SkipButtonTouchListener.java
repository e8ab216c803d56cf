/*
 * Arms ActivityMain's shared seek state when the next or previous button is pressed: a step of
 * 5000 forward for b_next or backward otherwise, with seekRunnable posted after 777 ms. Releasing
 * or cancelling ends the seek and removes the pending runnable. It returns false, so the button
 * keeps its own touch handling.
 */
package mr.dzianis.music_player;

import android.view.MotionEvent;
import android.view.View;

class SkipButtonTouchListener implements View.OnTouchListener {

    final ActivityMain activity;

    SkipButtonTouchListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activity.seekStep = v.getId() == R.id.b_next ? 5000 : -5000;
                activity.seekDelay = 555L;
                activity.seekStarted = false;
                activity.seekHandled = false;
                activity.seekRepeated = false;

                activity.handler.postDelayed(activity.seekRunnable, 777L);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activity.onSeekReleased();
                activity.handler.removeCallbacks(activity.seekRunnable);
                // A performed seek must not also count as a click
                if (activity.seekHandled) event.setAction(MotionEvent.ACTION_CANCEL);
                break;
        }
        return false;
    }
}
