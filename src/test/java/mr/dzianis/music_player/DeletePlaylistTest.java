/*
 * Checks deleting a playlist from its menu on the Playlists page. Road is made straight in
 * MusicDatabase with one track from playlist 0. A long press then Delete removes it from both the
 * page and the store.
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
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A playlist's menu: Delete: it leaves the playlists page and the store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DeletePlaylistTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deleteRemovesThePlaylist() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        // The playlist is made in the database rather than through the UI, so the test covers only
        // deletion.
        db.createPlaylist("Road", Collections.singletonList(db.getPlaylist(0).tracks.get(0)));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.longClick(activity, "Road");
        Host.click(Host.dialog(), activity.getString(R.string.m_delete));
        // Favorites still showing means the Playlists page was redrawn after the delete.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Favorites")));
        assertFalse(Host.texts(root).contains("Road"));
        // The stored names no longer include Road, not only the page.
        assertFalse(db.getAllPlaylistNames(false).contains("Road"));
    }
}
