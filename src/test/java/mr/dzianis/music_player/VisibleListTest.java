/*
 * Starts playback from a one-track playlist Road, then opens Second Album so that it is the list
 * last shown, deletes Road and restarts the music service. The restarted service cannot go back to
 * Road and must come back on Second Album with Charlie as the current track.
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

/** The list last opened is remembered: a restarted service whose last played list is gone starts from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class VisibleListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void restartFallsBackToTheVisibleList() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.addSong(music, "Charlie", "Bob", "Second Album", 50);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        // Road gets the first track of playlist 0; the click below finds Alpha in it and plays it.
        long road = db.createPlaylist("Road", Collections.singletonList(db.getPlaylist(0).tracks.get(0)));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, "Road");
        Host.click(activity.findViewById(R.id.rv_tracks), "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        Host.click(activity, activity.getString(R.string.tab_albums));
        Host.click(activity, "Second Album");
        // Road is deleted only after the album was opened, so the last played list no longer
        // exists while the last visible one does.
        db.deletePlaylist(road);
        // The old instance is destroyed before Host.service builds the next one, so the checks
        // below run against the new instance only.
        ServiceMusic.getInstance().onDestroy();
        ServiceMusic restarted = Host.service();
        assertTrue(Host.waitFor(() -> restarted.getCurrentKey() != null));
        assertEquals("Second Album", restarted.getCurrentKey().getDisplayName());
        assertEquals("Charlie", ServiceMusic.getCurrentTrack().album);
    }
}
