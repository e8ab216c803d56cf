package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** With Exit with a double back press set, one back only asks for another; the second leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DoubleTapExitTest {
    @Test
    public void secondBackLeaves() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_exit_double_tap_back));
        for (int i = 0; i < 3; i++) {
            // What's new, the settings, then the first press of the two.
            activity.onBackPressed();
            Host.idle();
        }
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_exit_double_tap), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
