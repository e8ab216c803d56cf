/*
 * Turns a drag on a view into a swipe-to-dismiss gesture for ActivityLock. As the finger moves,
 * the header, side, center and fade views slide apart and fade with the drag distance. Past
 * maxOffset the activity is dismissed; otherwise the release restores the views, and a release
 * after barely moving counts as a tap.
 */
package mr.dzianis.music_player;

import android.view.MotionEvent;
import android.view.View;

class SwipeDismissTouchListener
    implements android.view.View.OnTouchListener
{

    final ActivityLock activity;
    boolean dismissed;
    float downX;
    float downY;
    final int maxOffset;
    /**
     * Largest distance from the down point seen in this gesture; a value under 10 px on release
     * marks a tap.
     */
    float maxDelta;
    int swipeState;

    SwipeDismissTouchListener(ActivityLock activity, int maxOffset)
    {
        this.activity = activity;
        this.maxOffset = maxOffset;
        dismissed = false;
        swipeState = 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        float f;
        switch (motionevent.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            downX = motionevent.getRawX();
            downY = motionevent.getRawY();
            dismissed = false;
            maxDelta = 0.0F;
            // Claims the gesture so the later move and up events reach this listener.
            return true;

        case MotionEvent.ACTION_MOVE:
            if (dismissed)
            {
                return true;
            }
            // The distance uses the larger axis, not the diagonal: a move of 30 right and 40 down
            // gives 40.
            f = Math.max(Math.abs(motionevent.getRawX() - downX), Math.abs(motionevent.getRawY() - downY));
            maxDelta = Math.max(maxDelta, f);
            if (f > 0.0F)
            {
                activity.headerView.setTranslationY(-Math.max(0.0F, Math.min(0.476F * f, maxOffset)));
                float f1 = Math.max(0.0F, Math.min(0.5F * f, maxOffset));
                activity.leftView.setTranslationX(-f1);
                activity.rightView.setTranslationX(f1);
                activity.centerView.setTranslationY(-Math.max(0.0F, Math.min(0.2F * f, maxOffset)));
                // Alpha falls from 1 to 0 as the drag reaches maxOffset: with maxOffset 200, a 50
                // px drag gives 0.75.
                f1 = Math.max(0.0F, Math.min(1.0F - f / maxOffset, maxOffset));
                activity.headerView.setAlpha(f1);
                activity.leftView.setAlpha(f1);
                activity.rightView.setAlpha(f1);
                activity.upperFadeView.setAlpha(f1);
                activity.lowerFadeView.setAlpha(f1);
                if (f > maxOffset)
                {
                    // dismissed is set before dismiss(), so the up event no longer resets the
                    // views.
                    dismissed = true;
                    activity.dismiss();
                }
            }
            return true;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!dismissed)
            {
                activity.resetSwipe();
                if (maxDelta < 10F)
                {
                    activity.registerInteraction();
                }
            }
            return true;
        }
        return false;
    }
}
