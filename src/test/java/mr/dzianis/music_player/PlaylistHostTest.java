/*
 * Registers two removable, mounted volumes, card1 and card2, with the StorageManager shadow before
 * Host.device runs. Only card2 gets a Music folder, which holds an empty broken.wav registered as
 * a song. In Settings, Rescan storage must list card1's path. Tapping card2's path must show its
 * Music folder, and Reset must bring back the idle text. Separately, a CrashLog entry ending with
 * the broken file's path must appear.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * Settings, Rescan storage: the sheet lists the two SD cards; picking one shows its folders, Reset
 * returns to the start, and the library's broken files go to the crash log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlaylistHostTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rescanSheetPicksACard() throws Exception {
        File card1 = folder.newFolder("card1"), card2 = folder.newFolder("card2");
        // Only card2 has Music, so seeing that name proves card2's folders were opened.
        new File(card2, "Music").mkdir();
        StorageManager storage = Host.app().getSystemService(StorageManager.class);
        for (File card : new File[]{card1, card2}) {
            // Each volume uses the folder name as id and description, the current user and the
            // state "mounted", and is marked removable.
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(card.getName(), card, card.getName(),
                    Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        }
        Host.device();
        File broken = new File(card2, "Music/broken.wav");
        // createNewFile leaves the file empty, so it is not valid audio.
        broken.createNewFile();
        Host.register(broken, "Broken", "Ann", "First Album", 0);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.scan_title));
        assertTrue(Host.texts(root).contains(card1.getPath()));
        Host.click(activity, card2.getPath());
        assertTrue(Host.texts(root).contains("Music"));
        activity.findViewById(R.id.btn_reset).performClick();
        assertTrue(Host.texts(root).contains(activity.getString(R.string.scan_state_idle)));
        // The log entry may come later, so the test polls; entries with a null message are skipped
        // before endsWith.
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("CrashLog").stream()
                .anyMatch(log -> log.msg != null && log.msg.endsWith(broken.getPath()))));
    }
}
