/*
 * Checks that the lyrics search button in the tag editor builds a web search from the artist and
 * title fields and launches it as a view intent. The activity's shadow records the started intent,
 * which the test reads back to check its action and address.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tag editor's lyrics search opens the browser on the artist and title. */
@RunWith(RobolectricTestRunner.class)
public class LyricsSearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lyricsSearchOpensBrowser() throws Exception {
        Host.device();
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("https");
        // An app is registered for https view intents so the search intent has a handler to
        // resolve to.
        Host.installApp("com.example.browser", browser);
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.waitFor(() -> Host.find(activity.getWindow().getDecorView(), "Alpha") != null);
        View editor = Host.openTagEditor(activity);
        ((EditText) editor.findViewById(R.id.tag_artist)).setText("Ann");
        ((EditText) editor.findViewById(R.id.tag_title)).setText("Alpha");
        editor.findViewById(R.id.ib_search_lyrics).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The query is the artist, then the title, then the word lyrics, with each joining space
        // encoded as %20 in the fragment.
        assertEquals("https://www.google.com/#q=Ann%20Alpha%20lyrics", started.getDataString());
    }
}
