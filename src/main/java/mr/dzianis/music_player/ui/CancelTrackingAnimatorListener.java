/*
 * Animator listener that clears the owner's animating flag when an animation ends, whether it ran
 * to completion or was cancelled, and tracks cancellation in between.
 */
package mr.dzianis.music_player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CancelTrackingAnimatorListener extends AnimatorListenerAdapter {
    private boolean canceled = false;
    final TouchDispatcher owner;

    CancelTrackingAnimatorListener(TouchDispatcher target) {
        this.owner = target;
    }

    public void onAnimationCancel(Animator animation) {
        this.canceled = true;
    }

    public void onAnimationEnd(Animator animation) {
        // ValueAnimator calls onAnimationEnd after a cancel too, so the flag is cleared either
        // way.
        this.owner.animating = false;
        if (this.canceled) {
            this.canceled = false;
        }
    }

    public void onAnimationStart(Animator animation) {
        this.canceled = false;
    }
}
