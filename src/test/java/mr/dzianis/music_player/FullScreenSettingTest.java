/*
 * Marks the purchase as made before the service and activity start, then taps Full screen in
 * Settings and checks the window flag and the stored choice.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import billing.StoreBilling;
import mr.dzianis.music_player.util.AppPrefs;

/** With ads removed, Settings, Full screen: the window goes full screen and the choice is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FullScreenSettingTest {
    @Test
    public void fullScreenOnceAdsAreRemoved() throws Exception {
        // Set first, so the app starts up as paid.
        StoreBilling.setPurchasedForTest(true);
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_full_screen));
        // A non-zero masked value means FLAG_FULLSCREEN is set on the window.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(AppPrefs.isFullScreen());
    }
}
