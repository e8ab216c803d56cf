/*
 * Plays the 40-second Alpha and opens the now-playing panel. It reads the time label and waits for
 * the text to change. It then waits until the label shows the service's position formatted by
 * TimeFormat, followed by " / 0:40", the track's length.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mr.dzianis.music_player.util.TimeFormat;

/** The open now-playing panel shows the playing time as it runs. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDisplayTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void timeRunsWhilePlaying() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        ServiceMusic service = Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        Host.click(activity, "Alpha \u2013 Ann");
        // 1000 ms of frames lets the panel finish opening before the label is read.
        Host.frames(activity, 1000);

        TextView time = activity.findViewById(R.id.np_time);
        String shown = time.getText().toString();
        // The first wait shows the label updates on its own while playing.
        assertTrue(Host.waitFor(() -> !time.getText().toString().equals(shown)));
        // Both sides are read again on each poll, so the label and the service position must match
        // at the same moment.
        assertTrue(Host.waitFor(() -> time.getText().toString().equals(
                TimeFormat.formatMillis(service.getPosition()) + " / 0:40")));
    }
}
