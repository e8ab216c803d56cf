/*
 * Sends the storage broadcasts by hand to check that the main screen reads the library again on a
 * mount and leaves its busy state when the scanner finishes. The new song is put in a separate
 * card folder, and that folder's file URI is the data of both broadcasts.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A storage mount makes the main screen read the library again; the scanner's finish ends the busy state. */
@RunWith(RobolectricTestRunner.class)
public class MediaMountTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mountReloadsTheLibrary() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("First Album")));

        File card = folder.newFolder("card");
        Host.addSong(card, "Delta", "Dan", "Card Album", 40);
        Uri volume = Uri.fromFile(card);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, volume));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Card Album")));
        // The new album already shows, yet the screen stays busy until the scanner finished
        // broadcast comes in.
        assertTrue(activity.isBusy());

        Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, volume));
        // Idling lets the broadcast be delivered on the main looper before the busy state is read.
        Host.idle();
        assertFalse(activity.isBusy());
    }
}
