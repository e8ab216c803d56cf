/*
 * Checks the track menu's Add to queue while another album plays. Charlie starts from Second
 * Album, then Alpha from First Album is queued. Charlie keeps playing, the service's current list
 * grows to two, and Next moves to Alpha.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A track's "Add to queue" queues it after the playing list; the current track plays on. */
@RunWith(RobolectricTestRunner.class)
public class EnqueueTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trackMenuEnqueues() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.addSong(music, "Charlie", "Bob", "Second Album", 50);
        ServiceMusic service = Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "Second Album");
        Host.click(activity, "Charlie");
        // Playback must have started before queuing, so the queue is added to a playing list.
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        Host.click(activity, activity.getString(R.string.tab_albums));
        Host.click(activity, "First Album");
        Host.longClick(activity, "Alpha");
        Host.click(Host.dialog(), activity.getString(R.string.m_enqueue));

        // Queuing does not change the track that is playing.
        assertEquals("Charlie", ServiceMusic.getCurrentTrack().album);
        // The service's current list held only Charlie, so 2 means Alpha was added to it.
        assertEquals(2, service.getCurrentKey().tracks.size());
        // Alpha was queued after Charlie, so one Next reaches it.
        activity.findViewById(R.id.b_next).performClick();
        assertEquals("Alpha", ServiceMusic.getCurrentTrack().album);
    }
}
