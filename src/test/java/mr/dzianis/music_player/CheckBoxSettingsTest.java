package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mr.dzianis.music_player.ui.slidinguppanel.SlidingUpPanelLayout;
import mr.dzianis.music_player.util.AppPrefs;

/**
 * Settings' check boxes reach what reads them: Fade in on play turns off for the player, and Open
 * now playing on start opens the panel at the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CheckBoxSettingsTest {
    @Test
    public void checkBoxesReachTheirReaders() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_volume_fade_up));
        assertFalse(AppPrefs.isVolumeFadeUp());
        Host.click(activity, activity.getString(R.string.prfs_title_now_playing_on_start));
        activity.finish();
        ActivityMain next = (ActivityMain) Host.launch();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, next.controlsPanel.getPanelState());
    }
}
