/*
 * Checks the editor's cover search button in two steps. With only the artist filled, no activity
 * starts and a toast names the missing album field. With the album filled too, a browser VIEW
 * intent starts with an image search URL.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

/** The tag editor's cover search: with artist and album it opens the browser, else it asks for them. */
@RunWith(RobolectricTestRunner.class)
public class CoverSearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void coverSearchOpensBrowser() throws Exception {
        Host.device();
        // A fake app that views https links gives the search intent somewhere to resolve to.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("https");
        Host.installApp("com.example.browser", browser);
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.waitFor(() -> Host.find(activity.getWindow().getDecorView(), "Alpha") != null);
        View editor = Host.openTagEditor(activity);

        ((EditText) editor.findViewById(R.id.tag_artist)).setText("Ann");
        editor.findViewById(R.id.ib_art).performClick();
        // A refused search starts nothing at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The toast text is te_fill_field formatted with the album hint, the name of the empty
        // field.
        assertEquals(activity.getString(R.string.te_fill_field, activity.getString(R.string.hint_album)),
                ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.tag_album)).setText("First Album");
        editor.findViewById(R.id.ib_art).performClick();
        // The first click started nothing, so this is the intent from the second click.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Artist, album and the word artwork are joined with spaces, and each space is encoded as
        // %20: Ann, First Album gives q=Ann%20First%20Album%20artwork.
        assertEquals("https://www.google.com/search?tbm=isch&q=Ann%20First%20Album%20artwork",
                started.getDataString());
    }
}
