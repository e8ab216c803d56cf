/*
 * Waits for the first global layout pass with a nonzero width, then unregisters itself and calls
 * onLayoutReady once; passes with zero width are ignored.
 */
package mr.dzianis.music_player.ui;

import android.view.ViewTreeObserver;

class OnFirstLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TouchDispatcher view;

    OnFirstLayoutListener(TouchDispatcher view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (this.view.getWidth() != 0) {
            this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            this.view.onLayoutReady();
        }
    }
}
