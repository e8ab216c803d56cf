/*
 * Opens the equalizer, picks the built-in Pop entry from the presets dialog, and reads two bands
 * on the live Equalizer and one bar.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Presets, Pop: the device's bands and the bars take the device's Pop levels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceEffects.class, Host.DeviceEqualizer.class})
public class EqPresetsTest {
    @Test
    public void builtInPresetSetsTheBands() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_eq).performClick();
        Host.idle();
        activity.findViewById(R.id.btn_eq_presets).performClick();
        Host.click(Host.dialog(), "Pop");
        // The effect is checked right after the click; only the bar is waited for.
        assertEquals(500, Host.effect(Equalizer.class).getBandLevel((short) 2));
        assertEquals(-200, Host.effect(Equalizer.class).getBandLevel((short) 4));
        // A bar's progress is the level plus 1500, so Pop's 500 on band 2 puts the bar at 2000.
        assertTrue(Host.waitFor(() -> activity.eqBandBars[2].getProgress() == 1500 + 500));
    }
}
