package mr.dzianis.music_player;

/**
 * Runs the activity's pending work.
 */
class ActivityDeferredRunnable
    implements Runnable
{

    final ActivityL activity;

    ActivityDeferredRunnable(ActivityL activityl)
    {
        activity = activityl;
    }

    @Override
    public void run()
    {
        activity.runPending();
    }
}
