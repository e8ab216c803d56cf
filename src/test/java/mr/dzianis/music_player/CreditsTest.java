/*
 * Checks that the Credits entry in settings opens a dialog showing the credits text.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, Credits: a dialog shows the credits. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {
    @Test
    public void creditsShowInADialog() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        // The preference is tapped in the settings screen that openSettings returns.
        Host.tapPreference(Host.openSettings(activity), activity.getString(R.string.credits_button));
        assertTrue(Host.texts(Host.dialog()).contains(activity.getString(R.string.credits)));
    }
}
