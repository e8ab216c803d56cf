/*
 * Hides the folder-up button of FolderBrowserFragment when its animation ends, unless that run was
 * cancelled.
 */
package mr.dzianis.music_player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.Button;

class HideButtonAnimatorListener extends AnimatorListenerAdapter {
	final FolderBrowserFragment owner;
	/**
	 * Set by a cancel and reset by the onAnimationEnd that follows it, so the next run of the same
	 * animator hides the button again.
	 */
	private boolean cancelled;

	HideButtonAnimatorListener(FolderBrowserFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationCancel(Animator a) {
		this.cancelled = true;
	}

	@Override
	public void onAnimationEnd(Animator a) {
		if (this.cancelled) {
			this.cancelled = false;
			// do not hide
			return;
		}
		Button b = this.owner.folderUpButton;
		if (b != null) b.setVisibility(View.GONE);
	}
}
