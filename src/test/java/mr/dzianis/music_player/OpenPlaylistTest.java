/*
 * Creates playlist Road straight in MusicDatabase from all tracks of playlist 0, then opens it
 * through the Playlists tab. It waits until both track names show and checks that Road is the
 * current list. It then taps Bravo in the track list. Playback must start with Bravo, and the
 * service's current key must carry Road's id, which shows the track plays from the playlist and
 * not from the library.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** A tap on a playlist shows its tracks; a tap on one plays it from that playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class OpenPlaylistTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playlistOpensAndItsTrackPlays() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.addSong(music, "Bravo", "Bob", "Second Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        // The returned id is kept for the matchesId check at the end. Playlist 0 is expected to
        // hold both songs added above.
        long road = db.createPlaylist("Road", db.getPlaylist(0).tracks);
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, "Road");
        // The playlist's rows appear after loading, so the test waits until both names are
        // present.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Alpha") && Host.texts(root).contains("Bravo")));
        assertEquals("Road", activity.currentKey.getDisplayName());
        // The click is limited to the track list, so a Bravo label elsewhere on screen cannot take
        // the tap.
        Host.click(activity.findViewById(R.id.rv_tracks), "Bravo");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        assertEquals("Bravo", ServiceMusic.getCurrentTrack().album);
        // Playing must switch the service's current list to Road, not just play the same file.
        assertTrue(activity.musicService.getCurrentKey().matchesId(road));
    }
}
