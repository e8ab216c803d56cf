/*
 * Adds one song, opens its album, and twice adds the track to a new empty playlist through the
 * long-press menu, moving to All songs between rounds. It then checks that the stored playlist
 * holds the track once.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A track's menu: Add to playlist, then a playlist: the track is added once, however often, from an album or All songs. */
@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trackMenuAddsToThePickedPlaylist() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        long road = db.createPlaylist("Road", Collections.emptyList());
        Host.click(activity, "First Album");
        // The album opens asynchronously; waiting for its single track makes position 0 of the
        // long click that track.
        assertTrue(Host.waitFor(() -> activity.currentKey.tracks.size() == 1));
        for (int i = 0; i < 2; i++) {
            activity.onItemLongClick(0);
            Host.click(Host.dialog(), activity.getString(R.string.m_add_to_playlist));
            Host.click(Host.dialog(), "Road");
            // After the first round the list shown is All songs, so the second long click on
            // position 0 adds the track from there.
            Host.click(activity, activity.getString(R.string.tab_playlists));
            Host.click(activity, activity.getString(R.string.playlist_all_songs));
        }
        assertEquals(1, db.getPlaylist(road).tracks.size());
        // Track.album holds the title, so this checks that the added track is Alpha.
        assertEquals("Alpha", db.getPlaylist(road).tracks.get(0).album);
    }
}
