/*
 * Checks deleting a file from a track's menu, with two tracks on one album. After confirming, the
 * file is gone from disk and its media store row is gone. The open list drops to one track, and
 * the Albums page counts 1 track for the album.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** A track's menu: Delete, confirmed: the file and its media store row are gone and the lists drop it, the Albums page's count too. */
@RunWith(RobolectricTestRunner.class)
public class DeleteFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deleteRemovesFileRowAndListEntry() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        File alpha = Host.addSong(music, "Alpha", "Ann", "First Album", 30);
        Host.addSong(music, "Bravo", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, "First Album");
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Alpha")));
        // Track order in the list is not assumed: Alpha's position is 0 if it comes first, else 1.
        activity.onItemLongClick(activity.currentKey.tracks.get(0).album.equals("Alpha") ? 0 : 1);
        Host.click(Host.dialog(), activity.getString(R.string.m_delete));
        // The confirmation's question text is not a Button, so the second click on Delete hits the
        // confirm button and not the question.
        assertFalse(Host.find(Host.dialog(), activity.getString(R.string.dlg_question_delete_file)) instanceof Button);
        Host.click(Host.dialog(), activity.getString(R.string.m_delete));

        assertFalse(alpha.exists());
        // Rows are matched by the _data path column, so zero rows means the store entry for
        // Alpha's file was removed.
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{alpha.getPath()}, null)) {
            assertEquals(0, rows.getCount());
        }
        // The in-memory list shrinks right away; the view needs the idle below before it redraws.
        assertEquals(1, activity.currentKey.tracks.size());
        Host.idle();
        assertFalse(Host.texts(activity.findViewById(R.id.rv_tracks)).contains("Alpha"));
        Host.click(activity, activity.getString(R.string.tab_albums));
        // Two parents up from the album title is its whole row, which reads title, artist, then
        // the track count, now 1.
        assertEquals(Arrays.asList("First Album", "Ann", "1"), Host.texts((View) Host.find(root, "First Album").getParent().getParent()));
    }
}
