/*
 * Wraps ActivityLock.runPending in a Runnable so it can be scheduled; running it does nothing
 * else.
 */
package mr.dzianis.music_player;

class ActivityDeferredRunnable
    implements Runnable
{

    final ActivityLock activity;

    ActivityDeferredRunnable(ActivityLock activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.runPending();
    }
}
