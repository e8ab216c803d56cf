/*
 * Drives the storage-scan screen end to end against a removable volume backed by a temporary
 * folder, then checks the library through the Albums tab and the all-songs playlist. The order of
 * setup matters: the volume and the songs are in place before the service and the activity start,
 * so the library begins with the card's original entries. The check must reach its ready state
 * before the scan button is pressed, and both waits poll the texts under the decor view.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

/** Rescan storage: a card's folder is checked against the library; the scan brings its new file in and drops the gone one, and the Albums page shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RescanTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scanSyncsTheLibraryWithTheCard() throws Exception {
        File card = folder.newFolder("card"), music = new File(card, "Music");
        // Registers the temporary card folder as a mounted, removable storage volume so the scan
        // screen can offer it; the "Music" clicked below is its subfolder.
        shadowOf(Host.app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "card", card, "card", Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        Host.device();
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        // Registering "Gone" and then renaming its file to New.wav leaves a library entry without
        // a file and a file the library does not know, the two differences the scan must resolve.
        Host.addSong(music, "Gone", "Ann", "First Album", 40).renameTo(new File(music, "New.wav"));
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.scan_title));
        Host.click(activity, "Music");
        Host.click(activity, activity.getString(R.string.btn_check));
        // The 2 passed to the ready string is the count the check is expected to report for this
        // folder.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains(activity.getString(R.string.scan_state_ready, 2))));
        Host.click(activity, activity.getString(R.string.btn_scan));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains(activity.getString(R.string.scan_state_done))));

        // The two back presses leave the scan page and then settings, returning to the tabs.
        activity.onBackPressed();
        activity.onBackPressed();
        Host.click(activity, activity.getString(R.string.tab_albums));
        // The album row is reached by climbing two parents from its title view; its texts read
        // album, artist and track count, here 1.
        assertEquals(Arrays.asList("First Album", "Ann", "1"), Host.texts((View) Host.find(root, "First Album").getParent().getParent()));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        // Tracks are compared by their album field, which here carries each song's title; the
        // renamed file appears as "New".
        assertEquals(Arrays.asList("Alpha", "New"),
                activity.currentKey.tracks.stream().map(t -> t.album).collect(Collectors.toList()));
    }
}
