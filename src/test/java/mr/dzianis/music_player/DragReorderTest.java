/*
 * Checks drag reordering in an open playlist. Road gets the three library tracks, and the first
 * row is dragged by its cover to 1.5 row heights down. This is done with hand-made touch events on
 * the RecyclerView. The new order is second, first, third, both in MusicDatabase and in the
 * activity's current list.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mr.dzianis.music_player.track.Track;

/** In an open playlist, the first track dragged by its cover below the second: the playlist keeps the new order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp-xxhdpi")
public class DragReorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dragReordersThePlaylist() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.addSong(music, "Bravo", "Ann", "First Album", 30);
        Host.addSong(music, "Charlie", "Ann", "First Album", 50);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        // createPlaylist returns the new playlist's id, used later to read its stored order.
        long road = db.createPlaylist("Road", db.getPlaylist(0).tracks);
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, "Road");
        // A copy keeps the order before the drag, since currentKey.tracks is checked again
        // afterwards.
        List<Track> before = new ArrayList<>(activity.currentKey.tracks);
        RecyclerView list = activity.findViewById(R.id.rv_tracks);
        // The rows must be laid out before their positions can be measured.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 3));
        View row = list.getChildAt(0), cover = row.findViewById(R.id.song_cover);
        int[] at = new int[2], origin = new int[2];
        cover.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Events sent to the list use the list's own coordinates, so the cover's window position
        // minus the list's, plus half its size, gives the cover's centre. Cover at (40, 300), list
        // at (0, 200), cover 120 px square: (100, 160).
        float x = at[0] - origin[0] + cover.getWidth() / 2f, y = at[1] - origin[1] + cover.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // The finger moves down in 2 px steps with an idle after each, reaching 1.5 row heights: a
        // 200 px row gives 150 moves ending at y + 300, past the second row's middle.
        for (int dy = 2; dy <= row.getHeight() * 1.5f; dy += 2) touch(list, MotionEvent.ACTION_MOVE, x, y + dy);
        // The up event is sent at the final point, which drops the row there.
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f);
        // Names come from the snapshot, so the check does not depend on the library's order.
        List<String> expected = Arrays.asList(before.get(1).album, before.get(0).album, before.get(2).album);
        // The stored order may be written after the drop, so the test waits for it.
        assertTrue(Host.waitFor(() -> titles(db.getPlaylist(road).tracks).equals(expected)));
        assertEquals(expected, titles(activity.currentKey.tracks));
    }

    /**
     * Maps tracks to their album field, which holds the title, so lists can be compared as
     * strings.
     */
    private static List<String> titles(List<Track> tracks) {
        return tracks.stream().map(t -> t.album).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Down time and event time are both now, with meta state 0; the idle lets each event's
     * handling run before the next event.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Host.idle();
    }
}
