package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, Language, a language, while a track list is open: the app restarts in it, comes back to
 * the settings over a page with its content; its main menu, toasts and notification read in it.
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
        // Its toasts and the notification's buttons read in it too.
        Host.tapPreference(restarted.findViewById(R.id.settings), restarted.getString(R.string.prfs_title_w_customize));
        assertEquals(restarted.getString(R.string.widget_add_first), ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(restarted.getString(R.string._playpause), shadowOf(manager).getNotification(1).actions[1].title);
        restarted.findViewById(R.id.b_menu).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(Host.dialog()).containsAll(Arrays.asList("Поиск", "Таймер сна", "Настройки", "Выход"))));
    }
}
