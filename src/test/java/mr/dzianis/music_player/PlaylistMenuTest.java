/*
 * Creates playlist Road holding only the second track of playlist 0, which the test expects to be
 * Charlie. It plays Road from its long-click menu. The current key must be Road and the track
 * Charlie. Because Road holds only Charlie, this shows playback followed the playlist rather than
 * starting from the library.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

/** A playlist's menu plays the playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PlaylistMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playlistMenuPlaysIt() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.addSong(music, "Charlie", "Bob", "Second Album", 50);
        ServiceMusic service = Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        // Index 1 picks the second song, so a match on Charlie cannot come from playing the
        // library's first track.
        db.createPlaylist("Road", Collections.singletonList(db.getPlaylist(0).tracks.get(1)));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.longClick(activity, "Road");
        Host.click(Host.dialog(), activity.getString(R.string._play));
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        assertEquals("Road", service.getCurrentKey().getDisplayName());
        // The album field holds the name the test gave the song.
        assertEquals("Charlie", ServiceMusic.getCurrentTrack().album);
    }
}
