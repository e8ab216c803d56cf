package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** With every music folder left out the page is empty and play stays paused; its settings button lets the folder back in. */
@RunWith(RobolectricTestRunner.class)
public class EmptyLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsButtonBringsTheFolderBack() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("p_dirs", "\n" + music.getAbsolutePath() + "/\n").commit();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();

        // Nothing to play: the play button leaves the service paused (its notification is up once it found none).
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.waitFor(() -> shadowOf(manager).getNotification(1) != null));
        activity.findViewById(R.id.b_play).performClick();
        Host.idle();
        assertFalse(ServiceMusic.isPlaying());

        Host.click(activity, activity.getString(R.string.library_settings));
        Host.click(Host.dialog(), "/Music");
        Host.click(Host.dialog(), activity.getString(R.string.dlg_apply));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("First Album")));
    }
}
