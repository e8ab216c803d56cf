package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mr.dzianis.music_player.ui.slidinguppanel.SlidingUpPanelLayout;
import mr.dzianis.music_player.util.AppPrefs;

/** Opening the now-playing panel shows the volume hint until its OK; then it stays away. */
@RunWith(RobolectricTestRunner.class)
public class OneTimeHintTest {
    @Test
    public void hintShowsUntilGotIt() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        String collapsed = activity.getString(R.string.nothing_playing);
        Host.click(activity, collapsed);
        Host.frames(activity, 1000);
        assertTrue(Host.texts(Host.dialog()).contains(activity.getString(R.string.info_volume_sliding)));
        Host.click(Host.dialog(), activity.getString(R.string.dlg_ok));
        assertEquals(2, AppPrefs.getOnce() & 2);
        Dialog hint = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.b_collapse).performClick();
        Host.frames(activity, 1000);
        Host.click(activity, collapsed);
        Host.frames(activity, 1000);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.controlsPanel.getPanelState());
        assertSame(hint, ShadowDialog.getLatestDialog());
    }
}
