package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import mr.dzianis.music_player.w.Widget1x1;

/**
 * With every music folder left out, play stays paused (from a widget with the app not running too,
 * and the idle stop follows) and the page is empty; its settings button lets the folder back in.
 */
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
        // App not running: the widget's play starts the service (Android hands it the command right
        // after onCreate, before the service's own posted work), which finds nothing to play (its
        // notification is up once it found none), stays paused and stops itself when idle.
        int widget = WidgetTest.place(Widget1x1.class, R.layout.w_1x1);
        ServiceMusic first = Robolectric.buildService(ServiceMusic.class).get();
        first.onCreate();
        WidgetTest.tap(first, widget, R.id.w_play);
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.waitFor(() -> shadowOf(manager).getNotification(1) != null));
        assertFalse(ServiceMusic.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertTrue(shadowOf(first).isStoppedBySelf());
        first.onDestroy();

        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();

        // In the app too, the play button leaves the service paused.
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
