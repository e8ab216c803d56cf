/*
 * Turns on forced audio focus, makes the shadow AudioManager refuse focus and calls play twice.
 * The first call runs as the app starts; the second runs after AppPrefs.setSleepTime(false). The
 * playing flag is checked after each call.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mr.dzianis.music_player.util.AppPrefs;

/**
 * With audio focus refused, forced focus plays anyway; unpaid, only in the trial window that
 * choosing it opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedFocusTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void forcedFocusPlaysOnlyWhenItsPaidFeatureIsOn() throws Exception {
        ServiceMusic service = Host.serviceWithTwoSongs(folder.newFolder("Music"));
        // A current track must be loaded before play is called, so a failure to play comes from
        // focus alone.
        assertTrue(Host.waitFor(() -> ServiceMusic.getCurrentTrack() != null));
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        AppPrefs.setAudioFocusForce(true);
        // Focus is refused for the play call that follows.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        service.play();
        // With focus refused and forced focus not yet available, play leaves playback stopped.
        assertFalse(ServiceMusic.isPlaying());

        AppPrefs.setSleepTime(false);
        // The refusal is set again before the second play, so that request fails too.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        service.play();
        // The same refused request now ends in playback, so forced focus took effect.
        assertTrue(ServiceMusic.isPlaying());
    }
}
