/*
 * Calls the container's runOnDone when a slide ends normally; cancelled is reset on each start and
 * blocks the callback after a cancel, because ValueAnimator still calls onAnimationEnd after
 * onAnimationCancel.
 */
package mr.dzianis.music_player.ui.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter{

	final ScreenContainer container;

	private boolean cancelled;

	AnimationEndListener(ScreenContainer container){
		this.container = container;
	}

	@Override
	public void onAnimationCancel(Animator animation){
		cancelled = true;
	}

	@Override
	public void onAnimationEnd(Animator animation){
		if(!cancelled){
			container.runOnDone();
		}
	}

	@Override
	public void onAnimationStart(Animator animation){
		cancelled = false;
	}
}
