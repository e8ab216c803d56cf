/*
 * When run, tells the main activity to hide its controls.
 */
package mr.dzianis.music_player;

class ControlsHideRunnable implements Runnable {
	final ActivityMain activity;

	ControlsHideRunnable(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.setControlsVisible(false);
	}
}
