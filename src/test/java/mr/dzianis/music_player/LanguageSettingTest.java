package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings, Language, a language, while a track list is open: the app restarts in it, comes back to
 * the settings over a page with its content, and its main menu reads in it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chosenLanguageRestartsTheScreenInIt() throws Exception {
        Host.serviceWithTwoSongs(folder.newFolder("Music"));
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_language));
        Host.click(Host.dialog(), "Русский");
        Activity restarted = Host.current();
        assertNotSame(activity, restarted);
        assertEquals("ru", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(Host.texts(restarted.getWindow().getDecorView()).contains("Русский"));
        // The page under the settings has content: the library's album or the list's songs.
        List<String> page = Host.texts(restarted.findViewById(R.id.pages));
        assertTrue(page.contains("First") || page.contains("Alpha"));
        restarted.findViewById(R.id.b_menu).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(Host.dialog()).containsAll(Arrays.asList("Поиск", "Таймер сна", "Настройки", "Выход"))));
    }
}
