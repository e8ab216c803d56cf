/*
 * Plays the 30-second Bravo from First Album and advances the main looper past its end. It waits
 * until Alpha is current, which is how the test knows Bravo played to its end. Most played must
 * then list Bravo with a count of 1 in its subtitle.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** A track played to its end counts as played: "Most played" lists it with its count. */
@RunWith(RobolectricTestRunner.class)
public class PlayCountTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playedToTheEndCounts() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        // Bravo is 30 s and Alpha 40 s; the test expects Alpha to follow once Bravo ends.
        Host.addSong(music, "Bravo", "Ann", "First Album", 30);
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, "First Album");
        Host.click(activity, "Bravo");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        // 31 s is Bravo's 30 s length plus one, so playback has passed its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(Host.waitFor(() -> "Alpha".equals(ServiceMusic.getCurrentTrack().album)));

        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_most_played));
        // The subtitle starts with the play count 1, then a hyphenation point (U+2027), then
        // artist and album.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("1 \u2027 Ann - First Album")));
        assertTrue(Host.texts(root).contains("Bravo"));
    }
}
