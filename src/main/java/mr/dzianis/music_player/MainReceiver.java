package mr.dzianis.music_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainReceiver extends BroadcastReceiver {

    MainReceiver(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        // Every received intent goes to the activity unfiltered.
        activity.handleBroadcast(paramIntent);
    }

    final ActivityMain activity;
}
