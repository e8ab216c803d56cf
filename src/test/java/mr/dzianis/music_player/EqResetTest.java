/*
 * Raises band 1 and the bass boost, presses reset and checks both effects are flat. It then taps
 * the snackbar's undo text and checks that the earlier values return on the effects and on the
 * bar.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reset flattens the effects; the snackbar's Undo brings the levels back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceEffects.class, Host.DeviceEqualizer.class})
public class EqResetTest {
    @Test
    public void resetAndUndo() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_eq).performClick();
        Host.idle();
        Host.tap(activity.eqBandBars[1], 1);
        // Tap 1 on the bass bar gives the top strength, 1000, the upper end of BassBoost's 0 to
        // 1000 range.
        Host.tap(activity.bassBoostBar, 1);
        activity.findViewById(R.id.btn_eq_reset).performClick();
        // Reset is checked without waiting, so it acts on the effects within the click.
        assertEquals(0, Host.effect(Equalizer.class).getBandLevel((short) 1));
        assertEquals(0, Host.effect(BassBoost.class).getRoundedStrength());
        Host.click(activity, activity.getString(R.string.eq_undo));
        assertEquals(1500, Host.effect(Equalizer.class).getBandLevel((short) 1));
        assertEquals(1000, Host.effect(BassBoost.class).getRoundedStrength());
        // Progress 3000 is level 1500 plus the bar's 1500 offset.
        assertTrue(Host.waitFor(() -> activity.eqBandBars[1].getProgress() == 3000));
    }
}
