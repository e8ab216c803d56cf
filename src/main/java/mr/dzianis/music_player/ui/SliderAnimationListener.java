/*
 * Clears the slider's animating flag when its animation ends; ValueAnimator also calls
 * onAnimationEnd after a cancel, so a cancelled run clears it as well.
 */
package mr.dzianis.music_player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SliderAnimationListener extends AnimatorListenerAdapter {
    final DSlider owner;
    private boolean isCanceled = false;

    SliderAnimationListener(DSlider dSlider) {
        this.owner = dSlider;
    }


    public void onAnimationCancel(Animator animation) {
        this.isCanceled = true;
    }

    public void onAnimationEnd(Animator animation) {
        this.owner.animating = false;
        if (this.isCanceled) {
            this.isCanceled = false;
        }
    }
}
