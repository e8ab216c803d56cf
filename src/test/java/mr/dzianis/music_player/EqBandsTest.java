/*
 * Checks the equalizer screen's bars using shadowed device effects. Band 1, bass boost and
 * virtualizer are each pushed to their end. The bars set band 1 to 1500 and both strengths to
 * 1000. Closing the equalizer stores the band in preset 0 and the strength in the equalizer
 * preference.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mr.dzianis.music_player.util.AppPrefs;

/** A band bar, bass boost and virtualizer move the device's effects; closing the equalizer stores them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceEffects.class, Host.DeviceEqualizer.class})
public class EqBandsTest {
    @Test
    public void barsSetTheEffects() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_eq).performClick();
        Host.idle();
        // A tap at 1 moves the bar to its end.
        Host.tap(activity.eqBandBars[1], 1);
        Host.tap(activity.bassBoostBar, 1);
        Host.tap(activity.virtualizerBar, 1);
        // Band 1 at its highest level reads 1500 on the shadowed equalizer.
        assertEquals(1500, Host.effect(Equalizer.class).getBandLevel((short) 1));
        assertEquals(1000, Host.effect(BassBoost.class).getRoundedStrength());
        assertEquals(1000, Host.effect(Virtualizer.class).getRoundedStrength());
        // A second click on the same button closes the equalizer, and the values are stored then.
        activity.findViewById(R.id.b_eq).performClick();
        // Preset 0 is decoded with the service's equalizer; its band 1 holds the 1500 set above.
        assertEquals(1500, activity.musicService.getEqualizer().decodeBandLevels(AppPrefs.getEqPreset(0))[1]);
        // The stored equalizer string keeps each value as a char; index 1 reads 1000.
        assertEquals(1000, AppPrefs.getEqualizer().charAt(1));
    }
}
