package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mr.dzianis.music_player.util.AppPrefs;

/** Settings, Now playing style, the second picture: stored, and the screen restarts showing style 2. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingStyleSettingTest {
    @Test
    public void secondPictureRestartsWithStyleTwo() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_now_playing));
        Host.dialog().findViewById(R.id.image2).performClick();
        Host.idle();
        assertEquals(1, AppPrefs.getNowPlayingStyle());
        Activity restarted = Host.current();
        assertNotSame(activity, restarted);
        SettingsFragment settings = (SettingsFragment) restarted.getFragmentManager().findFragmentByTag("settings");
        assertEquals("2", settings.findPreference("p_now_playing").getSummary());
    }
}
