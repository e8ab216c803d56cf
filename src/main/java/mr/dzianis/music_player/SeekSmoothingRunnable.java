/*
 * Eases the seek animator's position toward the activity's seekTarget step by step, applying the
 * position after each step and scheduling the next step until it arrives or the animator is
 * stopped.
 */
package mr.dzianis.music_player;

class SeekSmoothingRunnable implements Runnable {
	final ActivityMain activity;

    SeekSmoothingRunnable(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.applySeekPosition();
		final long newSeekPosition = activity.seekTarget;
		activity.seekAnimator.setTarget(newSeekPosition);

		if (activity.seekAnimator.isStopped()) return;

		long pos = activity.seekAnimator.getPosition();
		long dist = newSeekPosition - pos;
		// move a seventh of the remaining distance per step
		if (Math.abs(dist) <= 14) {
			activity.seekAnimator.setPosition(newSeekPosition);
			activity.applySeekPosition();
		} else {
			activity.seekAnimator.setPosition(pos + dist / 7);
			activity.applySeekPosition();
			activity.scheduleSeekStep();
		}
	}
}
