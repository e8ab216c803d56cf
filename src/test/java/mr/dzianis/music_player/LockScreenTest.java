/*
 * Sends the screen-off broadcast and checks when the lock-screen player activity is started, then
 * closes that activity with a vertical drag. The screenOff helper sends the broadcast, lets the
 * main looper run, and returns the next started activity, or null if none, so each call takes one
 * started intent. The setting helper writes a boolean preference and reloads it, so the next
 * screen-off reads the new value.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mr.dzianis.music_player.util.AppPrefs;

/** Screen off while playing shows the lock-screen player, as its settings allow; a swipe closes it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Intent screenOff() {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static void setting(String key, boolean on) {
        AppPrefs.getPrefs().edit().putBoolean(key, on).commit();
        AppPrefs.loadPreference(key);
    }

    private static void touch(View view, int action, float y) {
        // The down time of 0 and the x of 100 are fixed, and only the action and y change, so a
        // run of calls reads as a vertical drag on the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    @Test
    public void screenOffShowsLockPlayer() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First", 30);
        ServiceMusic service = Host.service();
        assertTrue(Host.waitFor(() -> ServiceMusic.getCurrentTrack() != null));
        // Nothing is playing yet, so with the default settings no activity is started.
        assertNull(screenOff());
        service.play();
        Intent lock = screenOff();
        assertEquals(ActivityLock.class.getName(), lock.getComponent().getClassName());

        ActivityLock activity = Robolectric.buildActivity(ActivityLock.class, lock).setup().get();
        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains("Alpha"));
        View root = activity.findViewById(R.id.lock_root);
        touch(root, MotionEvent.ACTION_DOWN, 300);
        touch(root, MotionEvent.ACTION_MOVE, 200);
        assertFalse(activity.isFinishing());
        // The drag to y 200 is only 100 px up and leaves the activity open, while this move to
        // -400, 700 px above the touch-down, finishes it.
        touch(root, MotionEvent.ACTION_MOVE, -400);
        assertTrue(activity.isFinishing());

        setting("p_ls_show", false);
        assertNull(screenOff());
        setting("p_ls_show", true);
        setting("p_ls_if_playing", false);
        service.pause();
        assertEquals(ActivityLock.class.getName(), screenOff().getComponent().getClassName());
    }
}
