/*
 * Marks a track a favourite from its long-press menu in its album, opens Favorites under Playlists
 * and reads the activity's currentKey. It then unmarks the track from the same menu on that page.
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

/** A track's menu marks it a favourite, Favorites lists it; the menu there unmarks it and the list empties. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FavoriteToggleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trackMenuTogglesTheFavourite() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        // The long click is looked up inside rv_tracks, so it hits the track row and not other
        // text in the window.
        Host.longClick(activity.findViewById(R.id.rv_tracks), "Alpha");
        Host.click(Host.dialog(), activity.getString(R.string.m_favorite));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_favorites));
        // The track's album field holds "Alpha" here, so this checks that the listed favourite is
        // the marked track.
        assertEquals("Alpha", activity.currentKey.tracks.get(0).album);
        Host.longClick(activity.findViewById(R.id.rv_tracks), "Alpha");
        Host.click(Host.dialog(), activity.getString(R.string.m_unfavorite));
        // This is checked without waiting, so unmarking empties the shown list within the click.
        assertTrue(activity.currentKey.tracks.isEmpty());
    }
}
