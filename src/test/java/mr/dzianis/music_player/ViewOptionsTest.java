/*
 * Launches with three songs, adds a playlist Road that holds all of them, sorts the all-songs list
 * by artist, and toggles both view options through the menu's View dialog. Each toggle is checked
 * in the default shared preferences and on screen.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * View options: each pick flips its mode, and the mode is stored. List mode shows the open list
 * without group headers; duration mode shows the playlists' total durations in place of their
 * track counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ViewOptionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickFlipsStoresAndShowsTheMode() throws Exception {
        ActivityMain activity = Host.launchWithSongs(folder.newFolder("Music"));
        View root = activity.getWindow().getDecorView();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        assertTrue(Host.waitFor(() -> activity.currentKey.tracks.size() == 3));
        // Road gets all three tracks so that its row has a total to show in duration mode.
        MusicDatabase.getInstance(activity).createPlaylist("Road", activity.currentKey.tracks);
        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_sort));
        Host.click(Host.dialog(), "Artist");
        // The text "2" on screen before list mode, and its absence after, show the grouped view's
        // count going away.
        assertTrue(Host.texts(root).contains("2"));

        pick(activity, "List mode");
        assertTrue(prefs.getBoolean("p_l_mode", false));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Ann - First Album")));
        assertFalse(Host.texts(root).contains("2"));

        pick(activity, "Duration mode");
        assertTrue(prefs.getBoolean("p_dur_mode", false));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        // In duration mode Road's row shows 2:00; after turning the mode off, its track count 3
        // shows again.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("2:00")));
        pick(activity, "Duration mode");
        assertFalse(prefs.getBoolean("p_dur_mode", true));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("3")));
    }

    /**
     * Each call opens the menu, then View, then the named option, so calling it twice for the same
     * mode flips it back.
     */
    private static void pick(ActivityMain activity, String mode) throws InterruptedException {
        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_view));
        Host.click(Host.dialog(), mode);
    }
}
