/*
 * When the scroller's animation ends, hides its indicator unless stayVisible is set, then clears
 * that flag so that the next end hides the indicator.
 */
package mr.dzianis.music_player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnEndListener extends AnimatorListenerAdapter {
    final DFastScroller owner;

    HideOnEndListener(DFastScroller scroller) {
        this.owner = scroller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!this.owner.stayVisible) {
            this.owner.indicator.setVisibility(View.GONE);
        }
        this.owner.stayVisible = false;
    }
}
