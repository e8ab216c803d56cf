/*
 * Checks the Covers quality setting by moving its bar to the far end. The dialog label shows
 * Maximum, and Apply stores 2 in AppPrefs. The settings list then shows Maximum as the summary.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mr.dzianis.music_player.util.AppPrefs;

/** Settings, Covers quality: the bar's end reads Maximum; Apply stores it and the summary shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CoversQualitySettingTest {
    @Test
    public void barAtTheEndAppliesMaximum() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_covers_quality));
        View dialog = Host.dialog();
        // A fraction of 1f puts the bar at its end, the highest step.
        Host.tap((SeekBar) dialog.findViewById(R.id.sb_cover_quality), 1f);
        // The dialog's label follows the bar at once, before Apply.
        assertTrue(Host.texts(dialog).contains(activity.getString(R.string.cover_quality_max)));
        Host.click(dialog, activity.getString(R.string.dlg_apply));
        // Maximum is stored as 2.
        assertEquals(2, AppPrefs.getCoversQuality());
        // Looking in the whole window, not the dialog, shows the settings summary was updated.
        assertTrue(Host.texts(root).contains(activity.getString(R.string.cover_quality_max)));
    }
}
