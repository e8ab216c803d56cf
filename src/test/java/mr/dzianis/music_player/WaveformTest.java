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

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The progress bar turns into the playing track's waveform once it is worked out from the file; a track
 * that falls silent halfway has the start of its quiet tail stored with its waveform.
 */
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
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        // Fade, 30 s: 15 s at changing loudness (8-bit samples), then 15 s of silence.
        File fade = Host.addSong(music, "Fade", "Bob", "Second Album", 30);
        byte[] data = new byte[240000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i < 120000 ? 148 + i / 160 % 100 : 128);
        try (RandomAccessFile out = new RandomAccessFile(fade, "rw")) {
            out.seek(44);
            out.write(data);
        }
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View bar = activity.findViewById(R.id.seekbar);
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        assertTrue(Host.waitFor(() -> bars(bar) == bar.getWidth() / 3));

        Host.click(activity, activity.getString(R.string.tab_albums));
        Host.click(activity, "Second Album");
        Host.click(activity.findViewById(R.id.rv_tracks), "Fade");
        assertTrue(Host.waitFor(() -> "Fade".equals(ServiceMusic.getCurrentTrack().album)));
        MusicDatabase db = MusicDatabase.getInstance(activity);
        long id = ServiceMusic.getCurrentTrack().folderId;
        assertTrue(Host.waitFor(() -> db.getStoredString(id) != null));
        assertEquals(150, db.getStoredString(id).charAt(1)); // the tail from 15 s, in 100 ms units
    }
}
