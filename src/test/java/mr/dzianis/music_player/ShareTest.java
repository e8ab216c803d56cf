/*
 * Triggers Share from a track's long-press menu and inspects the intent the activity started,
 * without running any chooser. The chooser wraps a send intent in EXTRA_INTENT, and that intent's
 * type and stream are checked against the song file added to the temporary folder.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A track's menu, Share: the track's file goes to the chooser as an audio stream. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void shareSendsTheFile() throws Exception {
        Host.device();
        File song = Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.longClick(activity.findViewById(R.id.rv_tracks), "Alpha");
        Host.click(Host.dialog(), activity.getString(R.string._song_more_share));
        // The chooser intent is the next activity start recorded by the shadow.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The stream is a file Uri of the song itself, not a media store Uri.
        assertEquals(Uri.fromFile(song), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
