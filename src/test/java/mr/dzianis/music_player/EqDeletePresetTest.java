/*
 * Checks deleting a user preset. One preset, Bright, is seeded into preferences before launch. A
 * long press on it in the My presets dialog, then Delete, empties preset slot 0. The My presets
 * button is then disabled, since none are left.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mr.dzianis.music_player.util.AppPrefs;

/** My presets, a long press on Bright, Delete: it is gone and My presets is off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceEffects.class, Host.DeviceEqualizer.class})
public class EqDeletePresetTest {
    @Test
    public void deletesAPreset() throws Exception {
        Host.device();
        // The preset is its name followed by five chars, each carrying a value as its code: 1600,
        // 1700, 1800, 1900, 2000.
        String bright = "Bright" + (char) 1600 + (char) 1700 + (char) 1800 + (char) 1900 + (char) 2000;
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("p_eqpresnli", bright + "\u7fff").commit();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_eq).performClick();
        Host.idle();
        activity.findViewById(R.id.btn_eq_presets_user).performClick();
        // The dialog fills its list after opening, so the test waits for Bright to appear.
        Host.waitFor(() -> Host.find(Host.dialog(), "Bright") != null);
        Host.find(Host.dialog(), "Bright").performLongClick();
        Host.idle();
        Host.click(Host.dialog(), activity.getString(R.string.dlg_delete));
        // An empty string in slot 0 means the preset was removed.
        assertEquals("", AppPrefs.getEqPresetAlt(0));
        assertFalse(activity.findViewById(R.id.btn_eq_presets_user).isEnabled());
    }
}
