/*
 * Checks that connecting a wired headset or a Bluetooth A2DP device triggers the action chosen for
 * that kind of output. Each connect registers the device with the shadow audio manager, sends the
 * matching broadcast and runs the main looper. The test then reads the shadow application's queues
 * of started activities and services, and each read empties them, so each assert sees only what
 * the last connect started.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.time.Duration;

import mr.dzianis.music_player.util.AppPrefs;

/**
 * Plugging in a wired headset or connecting Bluetooth plays and/or opens the app, as chosen; unpaid,
 * only in the trial window that choosing the action opened.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugTest {

    /** Android routes audio to the device and sends the connect broadcast; a second passes. */
    private static void connect(int type, Intent broadcast) {
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // The true argument makes the shadow notify registered audio device callbacks, so a
        // listener on routing changes sees the new output as well as the broadcast.
        shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(type).build(), true);
        Host.app().sendBroadcast(broadcast);
        // One simulated second runs any delayed messages that handling the connect posts on the
        // main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void connectPlaysOrOpensTheApp() throws Exception {
        AppPrefs.setHeadsetPlugAction(1);
        AppPrefs.setHeadsetBtPlugAction(2);
        // Creates and starts the plug service before any connect, so that it is there to react.
        Robolectric.buildService(ServicePlug.class).create().startCommand(0, 1);
        connect(AudioDeviceInfo.TYPE_WIRED_HEADSET, new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Before setSleepTime(false), a wired connect starts no activity.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        AppPrefs.setSleepTime(false);
        connect(AudioDeviceInfo.TYPE_WIRED_HEADSET, new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(ActivityMain.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // Opening the app for the wired headset starts no music service.
        assertNull(shadowOf(Host.app()).getNextStartedService());

        // Extra state 2 is the Bluetooth profile's connected state.
        connect(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra("android.bluetooth.profile.extra.STATE", 2));
        assertEquals(ServiceMusic.ACTION_PLAY, shadowOf(Host.app()).getNextStartedService().getAction());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
