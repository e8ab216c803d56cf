/*
 * Runs an action once, on the first global layout after which the view has a nonzero width.
 */
package mr.dzianis.music_player.util;

import android.view.View;
import android.view.ViewTreeObserver;

final class GlobalLayoutRunner implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final Runnable action;

    GlobalLayoutRunner(View v, Runnable r) {
        view = v;
        action = r;
    }

    @Override
    public void onGlobalLayout() {
        // wait until laid out
        if (view.getWidth() == 0) {
            return;
        } else {
            // The listener is removed before the action runs, so a layout the action causes cannot
            // run it again.
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            action.run();
        }
    }
}
