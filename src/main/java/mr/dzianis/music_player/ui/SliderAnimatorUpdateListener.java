/*
 * Passes each frame of an animation to the target's setAnimatedValue; the animator must produce
 * Integer values or the cast fails.
 */
package mr.dzianis.music_player.ui;

import android.animation.ValueAnimator;

class SliderAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TouchDispatcher target;

    SliderAnimatorUpdateListener(TouchDispatcher target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.target.setAnimatedValue((Integer) animation.getAnimatedValue());
    }
}
