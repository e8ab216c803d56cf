/*
 * Writes each animated integer into the container's offset and reapplies it, so the container
 * moves frame by frame during a slide.
 */
package mr.dzianis.music_player.ui.screens;

import android.animation.ValueAnimator;

class OffsetUpdater implements ValueAnimator.AnimatorUpdateListener{

	final ScreenContainer container;

	OffsetUpdater(ScreenContainer container){
		this.container = container;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation){
		container.offset = (Integer)animation.getAnimatedValue();
		container.applyOffset();
	}
}
