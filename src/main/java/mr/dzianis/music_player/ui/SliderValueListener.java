/*
 * Stores each Float frame in the slider's animatedValue and requests a redraw; the animator must
 * produce floats, or the cast fails.
 */
package mr.dzianis.music_player.ui;

import android.animation.ValueAnimator;

import mr.dzianis.music_player.util.ViewHelpers;

class SliderValueListener implements ValueAnimator.AnimatorUpdateListener {
    final DSlider slider;

    SliderValueListener(DSlider slider) {
        this.slider = slider;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.slider.animatedValue = (Float) animation.getAnimatedValue();
        ViewHelpers.postInvalidateCompat(this.slider);
    }
}
