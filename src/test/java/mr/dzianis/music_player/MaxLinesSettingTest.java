/*
 * Checks that the lines per list item setting reaches track rows already on screen. The album is
 * opened first so a row exists and its default of two lines can be checked, then the setting is
 * changed to 1 and the screen goes back to the list.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, Lines per list item, 1: the open list's track rows show titles on one line. */
@RunWith(RobolectricTestRunner.class)
public class MaxLinesSettingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chosenLinesLimitTheTrackRows() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, "First Album");
        assertTrue(Host.waitFor(() -> Host.find(root, "Alpha") != null));
        assertEquals(2, ((TextView) Host.find(root, "Alpha")).getMaxLines());
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_item_max_lines));
        Host.click(Host.dialog(), "1");
        activity.onBackPressed();
        // The row is looked up again on each poll, not held in a variable, so a row that has been
        // rebuilt is still found.
        assertTrue(Host.waitFor(() -> ((TextView) Host.find(root, "Alpha")).getMaxLines() == 1));
    }
}
