package mr.dzianis.music_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every broadcast it receives to the activity.
 */
class ActivityReceiver extends BroadcastReceiver
{

    final ActivityL activity;

    ActivityReceiver(ActivityL activityl)
    {
        super();
        activity = activityl;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.handleBroadcast(intent);
    }
}
