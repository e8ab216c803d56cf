/*
 * Makes a one-track playlist Road and opens it so it becomes the current list. It returns to the
 * playlist tab, where its count 1 shows, then clears Road through the long-press menu and its
 * confirmation. Afterwards the open list and the stored playlist must be empty and the count text
 * gone.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A playlist's menu: Clear, confirmed: the open list and the stored one are empty, its count gone.
 * The question reads light on the dialog's dark background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ClearPlaylistTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clearEmptiesThePlaylist() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        long road = db.createPlaylist("Road", Collections.singletonList(db.getPlaylist(0).tracks.get(0)));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, "Road");
        // Opening Road makes it activity.currentKey, the list checked again after clearing.
        assertEquals(1, activity.currentKey.tracks.size());
        Host.click(activity, activity.getString(R.string.tab_playlists));
        // The playlist row shows its track count, here the text 1.
        assertTrue(Host.texts(root).contains("1"));
        Host.longClick(activity, "Road");
        Host.click(Host.dialog(), activity.getString(R.string.m_clear));
        // The question must be plain text, not a button, so the second m_clear click below reaches
        // the confirming button.
        assertFalse(Host.find(Host.dialog(), activity.getString(R.string.dlg_question_clear_playlist)) instanceof Button);
        int text = ((TextView) Host.find(Host.dialog(), activity.getString(R.string.dlg_question_clear_playlist))).getCurrentTextColor();
        // Color.luminance runs from 0 to 1; a gap over 0.5 between text and background, for
        // example white text at 1.0 on a background at 0.1, keeps the question readable.
        assertTrue(Math.abs(Color.luminance(text) - Color.luminance(((ColorDrawable) Host.dialog().getBackground()).getColor())) > 0.5f);
        Host.click(Host.dialog(), activity.getString(R.string.m_clear));
        assertTrue(activity.currentKey.tracks.isEmpty());
        assertTrue(db.getPlaylist(road).tracks.isEmpty());
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Road")));
        assertFalse(Host.texts(root).contains("1"));
    }
}
