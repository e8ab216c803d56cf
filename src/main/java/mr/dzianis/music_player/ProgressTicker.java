package mr.dzianis.music_player;

/**
 * Repeats seek steps while seeking is held down, reposting itself on the activity handler until
 * seekRepeatStopped is set.
 */
class ProgressTicker implements Runnable {

    final ActivityMain activity;

    ProgressTicker(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Once the repeat is stopped, do nothing and do not post again
        if (activity.seekRepeatStopped) return;

        activity.seekRepeated = true;

        if (activity.musicService != null) {
            activity.musicService.seekStep(activity.seekDirection);
        }

        // Repeat a little faster each time, down to 155 ms
        activity.seekRepeatDelay = Math.max(155, activity.seekRepeatDelay - 33);
        // From a delay of 300, the later posts wait 267, 234, 201 and 168 ms, then 155 ms each
        // time.
        activity.handler.postDelayed(this, activity.seekRepeatDelay);
    }
}
