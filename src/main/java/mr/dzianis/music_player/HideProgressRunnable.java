/*
 * Hides the seek overlay and resets its alpha to 255; while the seek animator is still running, it
 * asks the activity to reschedule the hide instead.
 */
package mr.dzianis.music_player;

import android.view.View;

class HideProgressRunnable implements Runnable {
	final ActivityMain activity;

	HideProgressRunnable(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.seekAnimator.isRunning()) {
			activity.rescheduleOverlayHide();
		} else {
			activity.seekOverlay.setVisibility(View.GONE);
			activity.setOverlayAlpha(255);
		}
	}
}
