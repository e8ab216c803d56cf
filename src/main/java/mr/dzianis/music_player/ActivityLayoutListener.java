/*
 * Reports the observed view's height to the activity whenever its top or bottom edge moves;
 * changes that only move the view horizontally are ignored.
 */
package mr.dzianis.music_player;

import android.os.Build;
import android.view.View;

class ActivityLayoutListener implements View.OnLayoutChangeListener {

    ActivityLayoutListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View view, int left,
                               int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Reacts only when top or bottom changed.
        if (top != oldTop || bottom != oldBottom) {
            int height = bottom - top;
            if (Build.VERSION.SDK_INT >= 21) {
                activity.onLayoutHeightChanged(height);
            } else {
                // Before API 21 the report is posted to the view's message queue, so it runs after
                // the current layout pass instead of inside it.
                view.postDelayed(new DelayedLayoutRunnable(this, height), 0L);
            }
        }
    }

    final ActivityMain activity;
}
