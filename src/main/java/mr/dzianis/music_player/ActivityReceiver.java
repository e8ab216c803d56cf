/*
 * Forwards every received intent, unchanged, to the held ActivityLock's handleBroadcast; the
 * context argument is not used.
 */
package mr.dzianis.music_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityReceiver extends BroadcastReceiver
{

    final ActivityLock activity;

    ActivityReceiver(ActivityLock activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.handleBroadcast(intent);
    }
}
