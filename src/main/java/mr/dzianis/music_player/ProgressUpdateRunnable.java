package mr.dzianis.music_player;

class ProgressUpdateRunnable implements Runnable {
	final ActivityMain activity;

	ProgressUpdateRunnable(ActivityMain activity) {
		this.activity = activity;
	}


	@Override
	public void run() {
		// remove other callbacks to avoid multiple set
		activity.progressHandler.removeCallbacks(this);

		if (activity.isProgressRunning()) {
			activity.setPlaybackProgress(activity.progressTarget);
			// send delayed message to self
			activity.progressHandler.postDelayed(this, 16);
		} else activity.refreshProgress();
	}
}
