/*
 * Runs an action once, just after the view's next pre-draw pass.
 */
package mr.dzianis.music_player.util;

import android.view.View;
import android.view.ViewTreeObserver;

final class PreDrawRunner implements ViewTreeObserver.OnPreDrawListener {
    final View view;
    final Runnable action;

    PreDrawRunner(View v, Runnable r) {
        this.view = v;
        this.action = r;
    }

    @Override
    public boolean onPreDraw() {
        // Removing first keeps it one-shot; returning false cancels this draw, and the 1 ms post
        // runs the action right after it.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        view.postDelayed(action, 1);
        return false;
    }
}
