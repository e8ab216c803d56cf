/*
 * Launches with Host's sample songs and walks three tabs, waiting on each for an entry it must
 * list: both albums on the first page, Bob under artists and All songs under playlists.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing the library by its pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowsePagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityMain activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new temporary Music folder, so songs from other tests do not leak in.
        activity = Host.launchWithSongs(folder.newFolder("Music"));
        root = activity.getWindow().getDecorView();
    }

    @Test
    public void pagesListTheLibrary() throws Exception {
        // Lists fill asynchronously, so the first check waits; First Album then only needs a
        // direct look.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Second Album")));
        assertTrue(Host.texts(root).contains("First Album"));
        Host.click(activity, activity.getString(R.string.tab_artists));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Bob")));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains(activity.getString(R.string.playlist_all_songs))));
    }
}
