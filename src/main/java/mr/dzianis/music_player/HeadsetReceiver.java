/*
 * Reacts to headset broadcasts after a confirmation delay. A wired plug-in (state 1) or a
 * Bluetooth A2DP connection (state 2) is stored with its time, and ReceiverPollTask is posted.
 * That task re-checks through isStateActive until the device shows as connected, then posts
 * PendingStateTask, which calls handleState. Every new broadcast first cancels both queued tasks,
 * so only the latest event takes effect.
 */
package mr.dzianis.music_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import mr.dzianis.music_player.util.HeadsetUtils;

public class HeadsetReceiver extends BroadcastReceiver {

    private AudioManager audioManager;
    Handler handler = new Handler();
    static long delayFirst;
    static long delayRepeat;
    long lastEventTime = 0L;
    /**
     * -1 while nothing is pending, otherwise the state code (1 wired, 2 Bluetooth) that is still
     * being confirmed.
     */
    int pendingState = -1;
    private Runnable pollTask = new ReceiverPollTask(this);
    Runnable deliverTask = new PendingStateTask(this);

    static {
        // ReceiverPollTask waits delayFirst after confirming a wired headset and delayRepeat after
        // confirming Bluetooth: 333 ms for both from Android M on, 555 and 999 ms before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            delayFirst = 333L;
            delayRepeat = 333L;
        } else {
            delayFirst = 555L;
            delayRepeat = 999L;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = -1;
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // A sticky broadcast that is replayed on registration only reports an old state, so it
        // triggers neither the boot hook nor a plug-in reaction.
        if (!isInitialStickyBroadcast()) {
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                ServicePlug.onBoot(context);
                state = -1;
            } else if (HeadsetUtils.ACTION_HEADSET_PLUG.equals(action) && intent.getIntExtra("state", -1) == 1) {
                state = 1;
            }
        }
        // Extra value 2 is the Bluetooth profile's connected state; this check is made even for
        // sticky broadcasts.
        if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action) && intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1) == 2) {
            state = 2;
        }
        scheduleState(state);
    }

    final boolean isStateActive() {
        switch (pendingState) {
            case 1:
                return HeadsetUtils.isWiredHeadsetConnected(this.audioManager);
            case 2:
                return HeadsetUtils.isBluetoothA2dpConnected(this.audioManager);
            default:
                return false;
        }
    }

    private void scheduleState(int state) {
        // Cancelling first means a broadcast that leaves state at -1, such as boot or unplug,
        // discards any reaction still waiting on an earlier plug-in.
        this.handler.removeCallbacks(this.pollTask);
        this.handler.removeCallbacks(this.deliverTask);
        if (state > 0) {
            this.lastEventTime = System.currentTimeMillis();
            this.pendingState = state;
            this.handler.postDelayed(this.pollTask, 99);
        }
    }

    final void handleState(Context context, int state) {
        if (state > 0) {
            // The value from ServicePlug.getAction picks the reaction: 2 starts playback, 1 opens
            // the main activity, 3 does both, and any other value does nothing.
            int what = ServicePlug.getAction(state);
            if (what == 2 || what == 3) {
                ServiceMusic.sendCommand(ServiceMusic.ACTION_PLAY);
            }
            if (what == 1 || what == 3) {
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
                context.startActivity(new Intent(context, ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }


}
