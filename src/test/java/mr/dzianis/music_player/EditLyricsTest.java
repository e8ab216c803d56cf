/*
 * Checks that the tag editor's lyrics field is written to the song file. Timed lyrics are written
 * and read back unchanged with jaudiotagger. Writing an empty field then removes the LYRICS field
 * from the tag, rather than storing an empty value.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The tag editor's lyrics field: typed lyrics are written to the file; emptied, the field is removed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class EditLyricsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lyricsAreWrittenAndCleared() throws Exception {
        Host.device();
        File song = Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.waitFor(() -> Host.find(activity.getWindow().getDecorView(), "Alpha") != null);

        // The text has timestamps and a newline, and it must come back exactly, newline included.
        write(activity, "[00:01.00]First line\n[00:05.00]Second line");
        assertEquals("[00:01.00]First line\n[00:05.00]Second line",
                AudioFileIO.read(song).getTag().getFirst(FieldKey.LYRICS));
        // Empty lyrics remove the field rather than keeping an empty value.
        write(activity, "");
        assertFalse(AudioFileIO.read(song).getTag().hasField(FieldKey.LYRICS));
    }

    /**
     * Each call opens a new editor on the current track, sets the lyrics and writes. It returns
     * only after the editor has closed, so the file is written before the caller reads it.
     */
    private static void write(ActivityMain activity, String lyrics) throws Exception {
        View editor = Host.openTagEditor(activity);
        ((TextInputLayout) editor.findViewById(R.id.tag_lyrics_wrapper)).getEditText().setText(lyrics);
        Host.click(editor, activity.getString(R.string.dlg_write));
        assertTrue(Host.waitFor(() -> !editor.isAttachedToWindow()));
    }
}
