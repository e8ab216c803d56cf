package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mr.dzianis.music_player.util.AppPrefs;

/**
 * Settings, Now playing style: the first style's cover fills the panel; the second picture is
 * stored, and the screen restarts showing style 2, its cover a padded square.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingStyleSettingTest {
    @Test
    public void secondPictureRestartsWithStyleTwo() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        assertEquals(activity.findViewById(R.id.panel).getWidth(), activity.findViewById(R.id.iv_cover).getWidth());
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_now_playing));
        Host.dialog().findViewById(R.id.image2).performClick();
        Host.idle();
        assertEquals(1, AppPrefs.getNowPlayingStyle());
        Activity restarted = Host.current();
        assertNotSame(activity, restarted);
        SettingsFragment settings = (SettingsFragment) restarted.getFragmentManager().findFragmentByTag("settings");
        assertEquals("2", settings.findPreference("p_now_playing").getSummary());
        // Style 2's cover: a square of the screen's shorter side (320 dp) less 32 dp.
        View cover = restarted.findViewById(R.id.iv_cover);
        assertEquals(288, cover.getWidth());
        assertEquals(288, cover.getHeight());
    }
}
