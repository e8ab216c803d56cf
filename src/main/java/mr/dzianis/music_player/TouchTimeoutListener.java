/*
 * Shows the controls panel on each press and schedules hideControlsRunnable 1999 ms after a
 * release or cancel, doing nothing while the panel is locked. A press cancels any pending hide, so
 * touching during the delay keeps the controls up; false is always returned, so touches still
 * reach the view.
 */
package mr.dzianis.music_player;

import android.view.MotionEvent;
import android.view.View;

class TouchTimeoutListener
    implements android.view.View.OnTouchListener
{

    final ActivityMain activity;

    TouchTimeoutListener(ActivityMain activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if (!activity.controlsPanel.isLocked())
        {
            switch (motionevent.getActionMasked())
            {
            default:
                return false;

            case MotionEvent.ACTION_DOWN:
                activity.controlsPanel.removeCallbacks(activity.hideControlsRunnable);
                activity.setControlsVisible(true);
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.controlsPanel.postDelayed(activity.hideControlsRunnable, 1999L);
                break;
            }
        }
        return false;
    }
}
