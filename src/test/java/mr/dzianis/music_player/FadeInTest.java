package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Playback starts silent and fades up to full volume in about 1.5 s (the default setting). */
@RunWith(RobolectricTestRunner.class)
public class FadeInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playFadesIn() throws Exception {
        // Frames only when the clock moves: otherwise the cover's cross-fade would run whole, moving
        // the clock past the fade's start.
        ShadowChoreographer.setPaused(true);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.getLeftVolume() < 0.1f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(770));
        assertTrue(player.getLeftVolume() > 0.3f && player.getLeftVolume() < 0.7f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(1f, player.getLeftVolume(), 0);
    }
}
