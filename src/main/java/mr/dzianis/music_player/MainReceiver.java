/*
 * Broadcast receiver that passes every received intent straight to ActivityMain.handleBroadcast;
 * the context argument is not used.
 */
package mr.dzianis.music_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainReceiver extends BroadcastReceiver {

    MainReceiver(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleBroadcast(intent);
    }

    final ActivityMain activity;
}
