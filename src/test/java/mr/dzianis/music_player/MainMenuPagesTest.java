/*
 * Uses the main menu button three times to move to the playlists page, then to the library page,
 * and then back to the playlist that was open. Each step opens the menu dialog, clicks one entry,
 * and waits for a song or album name that the page it should reach shows.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The main menu switches pages and opens the current playlist again. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuPagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void menuSwitchesPagesAndOpensCurrentList() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.addSong(music, "Charlie", "Bob", "Second Album", 50);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        View menu = activity.findViewById(R.id.b_menu);

        menu.performClick();
        Host.click(Host.dialog(), activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Charlie")));

        menu.performClick();
        Host.click(Host.dialog(), activity.getString(R.string.prfs_cat_library));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Second Album")));
        // The library page shows albums, so a song title still on screen would mean the page did
        // not change.
        assertFalse(Host.texts(root).contains("Charlie"));

        menu.performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_open_current));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Charlie")));
        // Open current must bring back the all songs list itself and not just any page showing
        // Charlie, so the list's title is checked too.
        assertTrue(Host.texts(root).contains(activity.getString(R.string.playlist_all_songs)));
    }
}
