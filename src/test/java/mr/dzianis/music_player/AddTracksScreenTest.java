/*
 * Builds a two-song library and a playlist Road holding the first track of playlist 0. Through
 * Road's long-press menu it opens Add tracks, picks Bravo, presses Add and checks that Road now
 * stores two tracks.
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
import java.util.Collections;

/** A playlist's menu: Add tracks opens the screen of the tracks not in it; a pick and Add adds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AddTracksScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addTracksScreenAddsThePickedTracks() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.addSong(music, "Bravo", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        long road = db.createPlaylist("Road", Collections.singletonList(db.getPlaylist(0).tracks.get(0)));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.longClick(activity, "Road");
        Host.click(Host.dialog(), activity.getString(R.string.m_add_tracks));
        // Waits for the counter text formatted with 0 and 1, matching nothing picked yet and the
        // one library track that Road lacks.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains(activity.getString(R.string.x_add_songs_selected, 0, 1))));
        // The search is limited to rvTracks, so the click lands on the Bravo row of the picker and
        // not on other text.
        Host.click(activity.findViewById(R.id.rvTracks), "Bravo");
        // The button's label carries the number of picked tracks, 1 here.
        Host.click(activity, activity.getString(R.string.btn_add_songs, 1));
        assertEquals(2, db.getPlaylist(road).tracks.size());
    }
}
