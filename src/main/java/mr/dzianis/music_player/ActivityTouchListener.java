/*
 * Reports each first-finger press to ActivityLock.registerInteraction and always returns false, so
 * the view still receives the event for its own handling.
 */
package mr.dzianis.music_player;

import android.view.MotionEvent;
import android.view.View;

class ActivityTouchListener
    implements android.view.View.OnTouchListener
{

    final ActivityLock activity;

    ActivityTouchListener(ActivityLock activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if (motionevent.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            activity.registerInteraction();
        }
        return false;
    }
}
