/*
 * Checks play statistics in two steps. First, a 25-second Alpha is played to its end. It must
 * appear at the top of both Recently played and Most played, and Clear from Most played's menu
 * must drop its count to 0 and empty the open list. Second, 101 one-second songs get plays
 * recorded straight in the database, one of them twice. Most played must keep exactly 100 tracks,
 * and the twice-played song must be among them.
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
import java.util.ArrayList;
import java.util.List;

/**
 * A track played to its end shows in Most played and Recently played; Clear on Most played resets the counts.
 * Of more than 100 tracks played, Most played keeps the 100 played most.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PlayStatisticsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsAreCountedAndReset() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 25);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        Host.click(activity, "First Album");
        Host.click(activity.findViewById(R.id.rv_tracks), "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        // Seeking to 24500 ms of the 25000 ms track leaves 500 ms, so it ends soon after.
        ServiceMusic.getInstance().seekTo(24500);
        // The play is recorded after the track ends, so the test polls until the count reaches 1.
        assertTrue(Host.waitFor(() -> db.countStatsFor(2) == 1));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_last_played));
        assertEquals("Alpha", activity.currentKey.tracks.get(0).album);
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_most_played));
        assertEquals("Alpha", activity.currentKey.tracks.get(0).album);
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.longClick(activity, activity.getString(R.string.playlist_most_played));
        // Clear is chosen twice: first in the list's menu, then in the dialog that follows.
        Host.click(Host.dialog(), activity.getString(R.string.m_clear));
        Host.click(Host.dialog(), activity.getString(R.string.m_clear));
        assertEquals(0, db.countStatsFor(2));
        // The open list reflects the cleared counts at once.
        assertTrue(activity.currentKey.tracks.isEmpty());

        File more = folder.newFolder("More");
        List<String> paths = new ArrayList<>();
        // i runs from 0 to 100 inclusive, giving 101 songs of one second each.
        for (int i = 0; i <= 100; i++) paths.add(Host.addSong(more, "Song " + i, "Ann", "Album", 1).getAbsolutePath());
        for (String path : paths) db.recordPlay(path, 1000);
        // Song 100 gets a second play, giving it a count of 2 against 1 for the others, so it must
        // survive the cut to 100.
        db.recordPlay(paths.get(100), 1000);
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_most_played));
        assertEquals(100, activity.currentKey.tracks.size());
        assertTrue(activity.currentKey.tracks.stream().anyMatch(track -> track.album.equals("Song 100")));
    }
}
