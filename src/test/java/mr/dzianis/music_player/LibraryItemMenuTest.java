/*
 * Checks that the long-press menu on a library album can reorder the album list by artist. Two
 * songs are added whose album names and artist names sort in opposite orders, so the test can see
 * the list flip once the artist sort is chosen.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** An album's menu: its Sort orders the albums by artist. */
@RunWith(RobolectricTestRunner.class)
public class LibraryItemMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void albumMenuSortsByArtist() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        // Album Alpha by Zed comes first by album name but last by artist, and album Beta by Ann
        // is the reverse, so only a sort by artist can put Beta above Alpha.
        Host.addSong(music, "Alpha", "Zed", "Alpha Album", 40);
        Host.addSong(music, "Bravo", "Ann", "Beta Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Beta Album")));
        // The starting order is by album name, which the last assertion must see inverted.
        assertTrue(Host.texts(root).indexOf("Alpha Album") < Host.texts(root).indexOf("Beta Album"));

        Host.longClick(activity, "Beta Album");
        Host.click(Host.dialog(), activity.getString(R.string.m_sort));
        Host.click(Host.dialog(), activity.getString(R.string.hint_artist));
        assertTrue(Host.waitFor(() -> Host.texts(root).indexOf("Beta Album") < Host.texts(root).indexOf("Alpha Album")));
    }
}
