/*
 * Drives one equalizer through three outputs: the speaker, a wired headset and Bluetooth. It
 * changes the shadow AudioManager's output devices, sends the matching broadcast, and then reads
 * band 1 on the live Equalizer and on its seek bar. The speaker's level is set before the wired
 * headset first appears, so each later switch shows whether the right set of levels came back. A
 * touch drag on the panel, broken by a play/pause click, ends the test.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

/**
 * Plugging a wired headset switches to its own equalizer, unplugging back to the speaker's, and a
 * Bluetooth headset has its own too; the open equalizer shows the new output's levels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceEffects.class, Host.DeviceEqualizer.class})
public class EqOutputsTest {
    // Holds the song files; JUnit deletes it after the test.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachOutputHasItsOwnLevels() throws Exception {
        Host.serviceWithTwoSongs(folder.newFolder("Music"));
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_eq).performClick();
        Host.idle();
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo wired = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // Tap 1 on band 1 while on the speaker sets it to +1500, the level the unplug further down
        // expects back.
        Host.tap(activity.eqBandBars[1], 1);
        // The device list changes before the broadcast, so the new output is already listed when
        // the app reacts to it.
        shadowOf(audio).addOutputDevice(wired, true);
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // A headset seen for the first time starts flat, so band 1 on the effect reads 0.
        assertTrue(Host.waitFor(() -> Host.effect(Equalizer.class).getBandLevel((short) 1) == 0));
        // eqBandOffset is the bar position for a level of 0, so the open bars follow the switch
        // too.
        assertTrue(Host.waitFor(() -> activity.eqBandBars[1].getProgress() == activity.eqBandOffset));
        // Tap 0 sets the headset's band 1 to -1500, distinct from the speaker's +1500.
        Host.tap(activity.eqBandBars[1], 0);
        shadowOf(audio).removeOutputDevice(wired, true);
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(Host.waitFor(() -> Host.effect(Equalizer.class).getBandLevel((short) 1) == 1500));
        shadowOf(audio).addOutputDevice(wired, true);
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Plugged in again, the headset's own -1500 returns, so its levels were kept, not reset.
        assertTrue(Host.waitFor(() -> Host.effect(Equalizer.class).getBandLevel((short) 1) == -1500));
        shadowOf(audio).removeOutputDevice(wired, true);
        // The wired device is removed first, so only the Bluetooth output is listed.
        shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build(), true);
        Host.app().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
        // A Bluetooth output gets a third set of levels, flat at first.
        assertTrue(Host.waitFor(() -> Host.effect(Equalizer.class).getBandLevel((short) 1) == 0));

        // A play/pause change leaves the bars alone: the finger dragging a band keeps it.
        View bar = activity.eqBandBars[1], panel = activity.findViewById(R.id.eq_panel);
        // Coordinates are made relative to the panel because the events go through the panel's
        // dispatchTouchEvent; y is the bar's vertical centre and end is its right edge.
        int[] at = new int[2], origin = new int[2];
        bar.getLocationInWindow(at);
        panel.getLocationInWindow(origin);
        float x = at[0] - origin[0], y = at[1] - origin[1] + bar.getHeight() / 2f, end = x + bar.getWidth();
        // The drag starts mid-bar and stops at three quarters before play is pressed, then
        // finishes at the right edge after the click.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + bar.getWidth() / 2f, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, end - bar.getWidth() / 4f, y, 0));
        activity.findViewById(R.id.b_play).performClick();
        Host.idle();
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, end, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, end, y, 0));
        // A release at the right edge gives the top level, 1500, which shows the play click did
        // not reset the bar under the finger.
        assertEquals(1500, Host.effect(Equalizer.class).getBandLevel((short) 1));
    }
}
