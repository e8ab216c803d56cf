package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** View options: each pick flips its mode, and the mode is stored. */
@RunWith(RobolectricTestRunner.class)
public class ViewOptionsTest {
    @Test
    public void pickFlipsAndStoresTheMode() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_view));
        Host.click(Host.dialog(), "Duration mode");
        assertTrue(prefs.getBoolean("p_dur_mode", false));
        assertFalse(prefs.getBoolean("p_l_mode", false));

        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_view));
        Host.click(Host.dialog(), "Duration mode");
        assertFalse(prefs.getBoolean("p_dur_mode", true));
    }
}
