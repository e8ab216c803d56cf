/*
 * When run, makes the activity's current focusView focusable in touch mode, doing nothing if it is
 * null.
 */
package mr.dzianis.music_player;

import android.view.View;

class FocusRunnable implements Runnable {
	final ActivityMain activity;

	FocusRunnable(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		View v = activity.focusView;
		if (v != null) v.setFocusableInTouchMode(true);
	}
}
