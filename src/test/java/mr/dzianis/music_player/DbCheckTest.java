/*
 * Checks that the first library read runs the media store check once. needsDbCheck becomes false,
 * the p_db_check preference is stored as true, and a log entry is written.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import mr.dzianis.music_player.util.AppPrefs;

/** The first library read checks the media store once: the result is kept and logged for diagnosis. */
@RunWith(RobolectricTestRunner.class)
public class DbCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firstReadChecksTheMediaStore() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        Host.launch();
        // The check runs in the background, so the test waits until AppPrefs reports it is no
        // longer needed.
        assertTrue(Host.waitFor(() -> !AppPrefs.needsDbCheck()));
        // The result is kept under the raw preference key p_db_check, read directly.
        assertTrue(AppPrefs.getPrefs().getBoolean("p_db_check", false));
        // Robolectric keeps every log call, so the log under this tag shows the diagnosis was
        // written.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals("CrashLog: EGt")));
    }
}
