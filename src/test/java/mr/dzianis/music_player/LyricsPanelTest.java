package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.PrintWriter;

/**
 * The open player shows the .lrc beside the playing track; the line at the playback position is lit and scrolled to,
 * unless a finger holds the lyrics. A line whose time does not read is left out, and the others keep their times.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void syncedLyricsFollowPlayback() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        try (PrintWriter lrc = new PrintWriter(new File(music, "Alpha.lrc"))) {
            for (int i = 1; i < 40; i++) lrc.printf("[00:%02d.00]Line %d%n", i, i);
        }
        Host.addSong(music, "Beta", "Ann", "First Album", 40);
        try (PrintWriter lrc = new PrintWriter(new File(music, "Beta.lrc"))) {
            lrc.print("[00:01.00]One\n[00:0x.00]Bad\n[00:02.5]Five\n[00:02.30]Three\n[00:02.400]Four\n");
        }
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        Host.click(activity, "Alpha \u2013 Ann");
        Host.frames(activity, 1000);
        ScrollView panel = activity.findViewById(R.id.sv_lyrics);
        TextView text = activity.findViewById(R.id.tv_lyrics);
        assertTrue(Host.waitFor(panel::isShown));
        assertTrue(text.getText().toString().contains("Line 39"));

        activity.musicService.seekTo(30500);
        int from = activity.musicService.getPosition() / 1000;
        Host.frames(activity, 200);
        // Playback runs on the real clock: the lit line is the second at some moment of those frames.
        int to = activity.musicService.getPosition() / 1000;
        Spanned lines = (Spanned) text.getText();
        ForegroundColorSpan lit = lines.getSpans(0, lines.length(), ForegroundColorSpan.class)[0];
        String line = lines.subSequence(lines.getSpanStart(lit), lines.getSpanEnd(lit)).toString();
        assertTrue(line, line.equals("Line " + from) || line.equals("Line " + to));
        assertTrue(panel.getScrollY() > 0);

        // A finger on the lyrics holds them where it scrolled them.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
        panel.scrollTo(0, 0);
        Host.frames(activity, 200);
        assertEquals(0, panel.getScrollY());

        // The next song's file has a line whose time does not read, which is skipped, and fractions of one and
        // three digits, which are tenths and thousandths: the lines come at 1000, 2300, 2400 and 2500 ms.
        activity.findViewById(R.id.b_next).performClick();
        assertTrue(Host.waitFor(() -> text.getText().toString().trim().equals("One\nThree\nFour\nFive")));
    }
}
