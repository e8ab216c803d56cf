/*
 * Plays the album and applies each timer mode through its dialog, advancing the main looper's
 * clock to see whether playback stops. Spinner positions 3, 1, 2 and 0 select after-songs,
 * after-time, clock-time and off, as the toasts and checks below show. setTimer drives the dialog,
 * and play restarts playback between cases. The activity field is shared so that both helpers
 * reach the launched activity.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The sleep timer pauses playback after some songs, after a time or at a clock time, or is off. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set once in the test before either helper runs.
     */
    private ActivityMain activity;

    /** Opens the timer from the main menu, picks the mode and the picker's value, and applies. */
    private void setTimer(int mode, int pickerId, int value) throws Exception {
        Host.click(activity, activity.getString(R.string.b_menu));
        Host.click(Host.dialog(), activity.getString(R.string._sleep_timer));
        View dialog = Host.dialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(mode);
        // Idling lets the dialog react to the new mode before the picker value is set.
        Host.idle();
        // A picker id of 0 keeps that mode's default values.
        if (pickerId != 0) ((NumberPicker) dialog.findViewById(pickerId)).setValue(value);
        Host.click(dialog, activity.getString(R.string.dlg_apply));
    }

    private void play() {
        // Clicking only when paused keeps the button from pausing playback instead.
        if (!ServiceMusic.isPlaying()) activity.findViewById(R.id.b_play).performClick();
        Host.idle();
    }

    @Test
    public void timerPausesPlayback() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Bravo", "Ann", "First Album", 30);
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        ServiceMusic service = Host.service();
        activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.click(activity, "Bravo");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));

        setTimer(3, R.id.p_amount, 1);
        assertEquals("Sleep timer: after 1 songs", ShadowToast.getTextOfLatestToast());
        // 31 s covers the 30 s Bravo; when it ends, playback stops with Alpha loaded as the
        // current track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(ServiceMusic.isPlaying());
        assertEquals("Alpha", ServiceMusic.getCurrentTrack().album);

        play();
        setTimer(1, R.id.p_after_m, 1);
        // Playback still runs after 3 minutes; 7 more, 10 in all, find it paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(ServiceMusic.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        assertFalse(ServiceMusic.isPlaying());

        play();
        setTimer(2, 0, 0);
        // sleepEnd is an absolute time in ms; with the clock picker's default values it falls 25
        // to 35 minutes ahead.
        long left = service.sleepEnd - System.currentTimeMillis();
        assertTrue(left > 25 * 60000 && left < 35 * 60000);
        setTimer(0, 0, 0);
        assertEquals("Sleep timer: off", ShadowToast.getTextOfLatestToast());
        // 40 minutes pass the earlier clock time without a pause, so off cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40));
        assertTrue(ServiceMusic.isPlaying());
    }
}
