/*
 * Writes a user preset straight into the default shared preferences before the service starts. It
 * then applies that preset from the user presets dialog and checks the effect and one bar.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My presets, Bright (stored earlier): the device's bands and the bars take its levels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceEffects.class, Host.DeviceEqualizer.class})
public class EqUserPresetTest {
    @Test
    public void userPresetSetsTheBands() throws Exception {
        Host.device();
        // Each band is one char whose code is the level plus 1500, as the asserts below bear out:
        // 1800 gives 300 on band 2, and 2000 gives 500 on band 4.
        String bright = "Bright" + (char) 1600 + (char) 1700 + (char) 1800 + (char) 1900 + (char) 2000;
        // commit writes at once, so the entry is stored before the service and activity read
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("p_eqpresnli", bright + "\u7fff").commit();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_eq).performClick();
        Host.idle();
        activity.findViewById(R.id.btn_eq_presets_user).performClick();
        Host.click(Host.dialog(), "Bright");
        assertEquals(300, Host.effect(Equalizer.class).getBandLevel((short) 2));
        // Bar 4 at 2000 is the 1500 offset plus level 500.
        assertTrue(Host.waitFor(() -> activity.eqBandBars[4].getProgress() == 1500 + 500));
    }
}
