/*
 * Types a fragment into the search field on the Folders page and checks which folder paths stay on
 * screen. It then toggles the field twice from the menu and checks, after each toggle, both the
 * field's visibility and whether the filter applies.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The folder search keeps the folders whose names hold the typed letters in order; the menu's Search hides and shows it. */
@RunWith(RobolectricTestRunner.class)
public class FolderSearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typedLettersFilterTheFolders() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(new File(music, "Rock"), "Alpha", "Ann", "First Album", 40);
        Host.addSong(new File(music, "Jazz"), "Charlie", "Bob", "Second Album", 50);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        // Rows are absolute paths ending in a slash, so these are the exact strings looked for.
        String jazz = music.getAbsolutePath() + "/Jazz/", rock = music.getAbsolutePath() + "/Rock/";
        Host.click(activity, activity.getString(R.string.tab_folders));
        // The full list is waited for before typing, so the filter acts on loaded rows.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains(rock)));

        ((EditText) activity.findViewById(R.id.search_edittext)).setText("azz");
        // Idling lets the work posted by the text change run before the rows are read.
        Host.idle();
        assertTrue(Host.texts(root).contains(jazz));
        assertFalse(Host.texts(root).contains(rock));

        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_search));
        // With the field hidden, its filter no longer applies, so Rock is back.
        assertFalse(activity.findViewById(R.id.search_edittext).isShown());
        assertTrue(Host.texts(root).contains(rock));

        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_search));
        assertTrue(activity.findViewById(R.id.search_edittext).isShown());
        // With the field shown again, Rock is gone again, so the typed text was kept while the
        // field was hidden.
        assertFalse(Host.texts(root).contains(rock));
    }
}
