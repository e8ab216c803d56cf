/*
 * Writes a TITLE tag that differs from the song's file name, pushes the add-tracks screen and
 * opens a track's Info from its long-press menu. The dialog must show the tag, the file path and a
 * read-only title label, with no key listener on the title field and no Write button.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The add-tracks screen: a track's Info shows its tags and file, read-only. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void infoShowsTagsReadOnly() throws Exception {
        Host.device();
        File song = Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        AudioFile audio = AudioFileIO.read(song);
        // The tag title differs from the name Alpha, so finding it in the dialog proves the tag
        // was read from the file.
        audio.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, "Alpha Tag");
        audio.commit();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Bundle args = new Bundle();
        args.putLong("pid", 0);
        // The screen is pushed straight onto the activity's screen stack with pid 0 rather than
        // reached through the UI.
        activity.screens.push(1, args);
        RecyclerView list = activity.findViewById(R.id.rvTracks);
        assertTrue(Host.waitFor(() -> list.getChildCount() > 0));
        list.getChildAt(0).performLongClick();
        Host.click(Host.dialog(), activity.getString(R.string._info));
        View info = Host.dialog();
        assertTrue(Host.waitFor(() -> Host.texts(info).contains("Alpha Tag")));
        assertTrue(Host.texts(info).contains(song.getPath()));
        assertTrue(Host.texts(info).contains(activity.getString(R.string.te_title) + " / "
                + activity.getString(R.string.te_readonly)));
        // A null key listener keeps the EditText from taking typed input while its text stays
        // shown.
        assertNull(((EditText) info.findViewById(R.id.tag_title)).getKeyListener());
        assertNull(Host.find(info, activity.getString(R.string.dlg_write)));
    }
}
