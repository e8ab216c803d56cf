/*
 * Calls the media session's callback binder directly, as a system controller would, and checks the
 * service's play state, position or current track after each command. The package name and the two
 * numbers are passed unchanged on every call.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.session.ISessionCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



/** Play, pause, next, previous, stop and seek from a media controller (lock screen, watch, car). */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void controllerCommandsReachThePlayer() throws Exception {
        ServiceMusic service = Host.serviceWithTwoSongs(folder.newFolder("Music"));
        assertTrue(Host.waitFor(() -> ServiceMusic.getCurrentTrack() != null));
        ISessionCallback session = Host.session(service);
        String pkg = "com.android.systemui";

        session.onPlay(pkg, 1, 1000);
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        session.onSeekTo(pkg, 1, 1000, 12000);
        Host.idle();
        // The seek is checked to within half a second, since playback keeps running after the
        // seek.
        assertTrue(Math.abs(service.getPosition() - 12000) < 500);
        String first = ServiceMusic.getCurrentTrack().album;
        session.onNext(pkg, 1, 1000);
        Host.idle();
        // Which of the two songs comes first is not fixed, so the song expected after next is
        // whichever one was not playing.
        assertEquals(first.equals("Alpha") ? "Bravo" : "Alpha", ServiceMusic.getCurrentTrack().album);
        session.onPrevious(pkg, 1, 1000);
        Host.idle();
        assertEquals(first, ServiceMusic.getCurrentTrack().album);
        session.onPause(pkg, 1, 1000);
        Host.idle();
        assertFalse(ServiceMusic.isPlaying());
        session.onPlay(pkg, 1, 1000);
        // Play comes just before stop, so stop is checked from a playing state.
        session.onStop(pkg, 1, 1000);
        Host.idle();
        assertFalse(ServiceMusic.isPlaying());
    }
}
