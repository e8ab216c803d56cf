/*
 * Creates one tagged WAV, opens its album, changes the title in the tag editor and writes it. It
 * then checks both the visible track list and the file's own TITLE tag, read back with
 * jaudiotagger.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** A track's menu: Edit tags, a new title, Write: the file holds it and the list shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class TagEditTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newTitleIsWrittenAndListed() throws Exception {
        Host.device();
        File song = Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        // The album opens by its title; the wait below covers the list being filled after the
        // click returns.
        Host.click(activity, "First Album");
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Alpha")));
        View editor = Host.openTagEditor(activity);
        ((EditText) editor.findViewById(R.id.tag_title)).setText("Omega");
        Host.click(editor, activity.getString(R.string.dlg_write));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Omega")));
        // Reading the file directly proves that the new title reached the disk, not only the list
        // on screen.
        assertEquals("Omega", AudioFileIO.read(song).getTag().getFirst(FieldKey.TITLE));
    }
}
