/*
 * Passes each Integer frame of the seek bar's progress animator to setProgress, so the bar moves
 * through every intermediate value.
 */
package mr.dzianis.music_player.ui;

import android.animation.ValueAnimator;

class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final AnimatedSeekBar progressBar;

    ProgressAnimatorListener(AnimatedSeekBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int progress = (Integer) animation.getAnimatedValue();
        this.progressBar.setProgress(progress);
    }
}
