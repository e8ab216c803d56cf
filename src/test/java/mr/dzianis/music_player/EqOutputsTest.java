package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;

import org.junit.Test;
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
    @Test
    public void eachOutputHasItsOwnLevels() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_eq).performClick();
        Host.idle();
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo wired = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        Host.tap(activity.eqBandBars[1], 1);
        shadowOf(audio).addOutputDevice(wired, true);
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(Host.waitFor(() -> Host.effect(Equalizer.class).getBandLevel((short) 1) == 0));
        assertTrue(Host.waitFor(() -> activity.eqBandBars[1].getProgress() == activity.eqBandOffset));
        Host.tap(activity.eqBandBars[1], 0);
        shadowOf(audio).removeOutputDevice(wired, true);
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(Host.waitFor(() -> Host.effect(Equalizer.class).getBandLevel((short) 1) == 1500));
        shadowOf(audio).addOutputDevice(wired, true);
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(Host.waitFor(() -> Host.effect(Equalizer.class).getBandLevel((short) 1) == -1500));
        shadowOf(audio).removeOutputDevice(wired, true);
        shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build(), true);
        Host.app().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
        assertTrue(Host.waitFor(() -> Host.effect(Equalizer.class).getBandLevel((short) 1) == 0));
    }
}
