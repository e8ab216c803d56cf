/*
 * On click, starts an endless linear full turn of the clicked view every 555 ms and sets the
 * shared SpinState flag; while SpinState reports spinning, clicks do nothing.
 */
package mr.dzianis.music_player.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

final class SpinClickListener implements View.OnClickListener {
    SpinClickListener() {
    }

    @Override
    public void onClick(View v) {
        if (!SpinState.isSpinning()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", 0.0f, 360.0f);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setStartDelay(0);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(555);
            animator.start();
            SpinState.spinning = true;
        }
    }
}
