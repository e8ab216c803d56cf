/*
 * Checks that the equalizer's switch turns on the shadowed Equalizer and BassBoost together, and a
 * second click turns both off.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The equalizer's switch turns the device's effects on and off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceEffects.class, Host.DeviceEqualizer.class})
public class EqOnOffTest {
    @Test
    public void switchTurnsEffectsOnAndOff() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_eq).performClick();
        Host.idle();
        CompoundButton on = activity.findViewById(R.id.sw_eq);
        // The first click turns the switch and the effects on.
        on.performClick();
        assertTrue(on.isChecked());
        assertTrue(Host.effect(Equalizer.class).getEnabled());
        assertTrue(Host.effect(BassBoost.class).getEnabled());
        // The second click turns them off again.
        on.performClick();
        assertFalse(on.isChecked());
        assertFalse(Host.effect(Equalizer.class).getEnabled());
        assertFalse(Host.effect(BassBoost.class).getEnabled());
    }
}
