/*
 * Opens Settings on an unpaid app, taps Full screen, and checks the dialog text, the window flag
 * and the stored choice.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mr.dzianis.music_player.util.AppPrefs;

/** Unpaid (ads shown), Settings, Full screen: refused with the remove-ads message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FullScreenRefusedTest {
    @Test
    public void fullScreenRefusedWhileUnpaid() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_full_screen));
        // The dialog shown must contain the remove-ads feature message.
        assertTrue(Host.texts(Host.dialog()).contains(activity.getString(R.string.info_feature_after_remove_ads_)));
        // FLAG_FULLSCREEN masked out of the window's flags is 0, so the window was left as it was.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertFalse(AppPrefs.isFullScreen());
    }
}
