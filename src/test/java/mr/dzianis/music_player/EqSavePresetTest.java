/*
 * Saves the current levels as a user preset named Mine, then saves again over the same entry.
 * After each save it reads the stored entry back through AppPrefs and
 * EqualizerController.decodeBandLevels.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mr.dzianis.music_player.util.AppPrefs;

/** Save preset: a new one under a name, then the same one overwritten with other levels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceEffects.class, Host.DeviceEqualizer.class})
public class EqSavePresetTest {
    @Test
    public void savesAndOverwritesAPreset() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_eq).performClick();
        Host.idle();
        EqualizerController eq = activity.musicService.getEqualizer();
        Host.tap(activity.eqBandBars[0], 1);
        activity.findViewById(R.id.btn_eq_save_preset).performClick();
        // The name is typed only once the save dialog with its Apply button can be found.
        Host.waitFor(() -> Host.find(Host.dialog(), activity.getString(R.string.dlg_apply)) != null);
        Host.type("Mine");
        Host.click(Host.dialog(), activity.getString(R.string.dlg_apply));
        // The stored entry is the name followed by one character per band, so substring(4, 9)
        // takes the five band characters that come after the four-letter name.
        assertEquals("Mine", AppPrefs.getEqPresetAlt(0).substring(0, 4));
        assertEquals(1500, eq.decodeBandLevels(AppPrefs.getEqPresetAlt(0).substring(4, 9))[0]);
        // Once a user preset exists, the user presets button is enabled.
        assertTrue(activity.findViewById(R.id.btn_eq_presets_user).isEnabled());
        Host.tap(activity.eqBandBars[0], 0);
        activity.findViewById(R.id.btn_eq_save_preset).performClick();
        // Choosing the existing Mine and then Write replaces entry 0 instead of adding a new one.
        Host.click(Host.dialog(), "Mine");
        Host.click(Host.dialog(), activity.getString(R.string.dlg_write));
        assertEquals("Mine", AppPrefs.getEqPresetAlt(0).substring(0, 4));
        // Band 0 now reads -1500, the level set by tap 0.
        assertEquals(-1500, eq.decodeBandLevels(AppPrefs.getEqPresetAlt(0).substring(4, 9))[0]);
    }
}
