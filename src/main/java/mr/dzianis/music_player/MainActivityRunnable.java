package mr.dzianis.music_player;

/**
 * Runs the activity's pending update.
 */
class MainActivityRunnable
    implements Runnable
{

    final ActivityMain activity;

    MainActivityRunnable(ActivityMain activitymain)
    {
        activity = activitymain;
    }

    @Override
    public void run()
    {
        activity.runPendingUpdate();
    }
}
