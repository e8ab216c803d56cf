/*
 * Feeds headset key presses to the service in two ways: through the media session callback and as
 * broadcasts to the app's receiver. On the session path, the current track and playing state are
 * checked after each burst of presses. On the broadcast path, the action of the service start each
 * burst causes is read instead. A final single press with p_headset_23 turned off checks that
 * presses are no longer counted.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.ISessionCallback;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import mr.dzianis.music_player.util.AppPrefs;

/** One, two and three presses of the headset button play/pause, skip next and go back. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetButtonTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Intent key(int action, int code) {
        // Builds the intent Android sends for a media key, with the KeyEvent under
        // EXTRA_KEY_EVENT.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    /** Android hands each press (down and up) to the active media session, then the pause passes. */
    private static void press(ISessionCallback session, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // Each press is a down then an up with i as the sequence number; the 100 ms idle
            // between presses keeps them in one burst.
            session.onMediaButton("com.android.systemui", 1, 1000, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK), i, null);
            session.onMediaButton("com.android.systemui", 1, 1000, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK), i, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The final 600 ms lets the burst end, so the counted action runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** With no session taking the key, Android broadcasts it to the app's media button receiver. */
    private static String pressLegacy(int times) {
        for (int i = 0; i < times; i++) {
            // setPackage limits the broadcast to this app, so it reaches only the app's own
            // receiver.
            Host.app().sendBroadcast(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE).setPackage(Host.app().getPackageName()));
            Host.app().sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE).setPackage(Host.app().getPackageName()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // getNextStartedService takes the oldest started-service intent off Robolectric's record,
        // so each call sees the start caused by this burst.
        return shadowOf(Host.app()).getNextStartedService().getAction();
    }

    @Test
    public void pressesPlaySkipAndGoBack() throws Exception {
        ServiceMusic service = Host.serviceWithTwoSongs(folder.newFolder("Music"));
        assertTrue(Host.waitFor(() -> ServiceMusic.getCurrentTrack() != null));
        ISessionCallback session = Host.session(service);
        // The starting track is kept because the two songs' order isn't fixed; the expected tracks
        // are worked out from it.
        String first = ServiceMusic.getCurrentTrack().album;

        press(session, 1);
        assertTrue(ServiceMusic.isPlaying());
        press(session, 2);
        // Two presses skip to the other of the two songs, whichever came first.
        assertEquals(first.equals("Alpha") ? "Bravo" : "Alpha", ServiceMusic.getCurrentTrack().album);
        press(session, 3);
        // Three presses go back to the first track, and playback stays on.
        assertEquals(first, ServiceMusic.getCurrentTrack().album);
        assertTrue(ServiceMusic.isPlaying());

        assertEquals(ServiceMusic.ACTION_PLAY_PAUSE, pressLegacy(1));
        assertEquals(ServiceMusic.ACTION_NEXT, pressLegacy(2));
        assertEquals(ServiceMusic.ACTION_PREV, pressLegacy(3));

        // The flag is committed, and loadPreference then rereads it so the change takes effect
        // without a restart.
        AppPrefs.getPrefs().edit().putBoolean("p_headset_23", false).commit();
        AppPrefs.loadPreference("p_headset_23");
        // Only a key-down is sent, with an arbitrary sequence number.
        session.onMediaButton("com.android.systemui", 1, 1000, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK), 9, null);
        Host.idle();
        // Playback was on before, and after only Host.idle(), with no burst wait as above, it is
        // off: with the option off, a single press pauses.
        assertFalse(ServiceMusic.isPlaying());
    }
}
