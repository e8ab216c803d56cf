/*
 * Wraps an ActivityMain so its runPendingUpdate can be passed to anything that accepts a Runnable.
 */
package mr.dzianis.music_player;

/**
 * Runs the activity's pending update.
 */
class PendingUpdateRunnable
    implements Runnable
{

    final ActivityMain activity;

    PendingUpdateRunnable(ActivityMain activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.runPendingUpdate();
    }
}
