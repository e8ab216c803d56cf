package mr.dzianis.music_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import mr.dzianis.music_player.util.AppPrefs;

/**
 * Legacy media-button receiver: Android sends it the headset button while no media session takes
 * the key (before Lollipop, or after the service stopped). Presses are counted and RemoteControlTask
 * acts 500 ms after the last one, as MediaSessionCallback does.
 */
public class ReceiverRemoteControl extends BroadcastReceiver {
    static int clickCount;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable pending;

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || event == null
                || event.getAction() != KeyEvent.ACTION_DOWN) return;
        int code = event.getKeyCode();
        if (code != KeyEvent.KEYCODE_HEADSETHOOK && code != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) return;
        if (pending != null) handler.removeCallbacks(pending);
        if (!AppPrefs.isHeadsetMultiClick()) {
            clickCount = 0;
            ServiceMusic.sendCommand(ServiceMusic.ACTION_PLAY_PAUSE);
            return;
        }
        clickCount++;
        pending = new RemoteControlTask(this);
        handler.postDelayed(pending, 500);
    }
}
