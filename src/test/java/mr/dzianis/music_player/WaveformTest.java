package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The progress bar turns into the playing track's waveform once it is worked out from the file. */
@RunWith(RobolectricTestRunner.class)
public class WaveformTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The bars the view draws: two for a plain progress bar, one a column for a waveform. */
    private static int bars(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getRectPaintHistoryCount();
    }

    @Test
    public void progressBarShowsTheWaveform() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View bar = activity.findViewById(R.id.seekbar);
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        assertTrue(Host.waitFor(() -> bars(bar) == bar.getWidth() / 3));
    }
}
