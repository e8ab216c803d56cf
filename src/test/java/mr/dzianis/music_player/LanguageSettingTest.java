package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, Language, a language: the app restarts in it, comes back to the settings, and its main menu reads in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingTest {
    @Test
    public void chosenLanguageRestartsTheScreenInIt() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_language));
        Host.click(Host.dialog(), "Русский");
        Activity restarted = Host.current();
        assertNotSame(activity, restarted);
        assertEquals("ru", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(Host.texts(restarted.getWindow().getDecorView()).contains("Русский"));
        restarted.findViewById(R.id.b_menu).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(Host.dialog()).containsAll(Arrays.asList("Поиск", "Таймер сна", "Настройки", "Выход"))));
    }
}
