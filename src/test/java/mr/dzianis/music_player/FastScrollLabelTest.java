/*
 * Fills the library with twenty tracks titled "A song" to "T song" and opens All songs. It drags
 * the tracks' fast scroller from bottom to top, reading the label's text at each end, then
 * switches the sort to genre and touches the top again.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Dragging the track list's fast scroller shows the first letter of the titles it passes. */
@RunWith(RobolectricTestRunner.class)
public class FastScrollLabelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dragShowsTheTitleLetter() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        // Titles A to T sort with A first and T last, the letters the top and bottom of the
        // scroller must show.
        for (char c = 'A'; c <= 'T'; c++) Host.addSong(music, c + " song", "Ann", "Album", 25);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        // The drag waits until the list shows its first row.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("A song")));

        View scroller = activity.findViewById(R.id.fs_tracks);
        // x sits two pixels in from the right edge, and y = height - 1 is the lowest row still
        // inside the view, so each event lands within the scroller.
        float x = scroller.getWidth() - 2;
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, scroller.getHeight() - 1, 0));
        assertTrue(Host.texts(scroller).contains("T"));
        // Moving to y = 0 reaches the top of the list, where the first title is.
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
        assertTrue(Host.texts(scroller).contains("A"));
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));

        // By genre, tracks without one are labelled as under "<unknown>" on the Genres page.
        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_sort));
        Host.click(Host.dialog(), "Genre");
        Host.idle();
        // None of the songs has a genre, so at the top the label shows the first character of
        // "<unknown>".
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
        assertTrue(Host.texts(scroller).contains("<"));
    }
}
