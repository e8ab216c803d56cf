/*
 * Turns the notification preferences on one by one and checks the notification the manager holds
 * under id 1 after each one. The shown helper reads that notification again on every call, so each
 * check sees it as rebuilt after the last tap. By default there is no custom content view; after
 * the first taps the notification has custom small and big layouts.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification settings restyle the shown notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationStyleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Notification shown() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void settingsRestyleTheNotification() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        assertTrue(Host.waitFor(() -> ServiceMusic.getCurrentTrack() != null));
        assertNull(shown().contentView);
        View root = Host.openSettings(activity);

        Host.tapPreference(root, activity.getString(R.string.prfs_title_noti_old_style));
        Host.tapPreference(root, activity.getString(R.string.prfs_title_noti_close));
        Host.tapPreference(root, activity.getString(R.string.prfs_title_noti_b_transparent));
        assertEquals(R.layout.l_noti_new_2_big, shown().bigContentView.getLayoutId());
        // The small remote view is inflated into a spare parent layout so its title, close button,
        // background and text color can be read.
        View small = shown().contentView.apply(Host.app(), new FrameLayout(Host.app()));
        assertEquals("Alpha", ((TextView) small.findViewById(R.id.n_title)).getText().toString());
        assertEquals(View.VISIBLE, small.findViewById(R.id.n_close).getVisibility());
        // With the transparent background on, the background color is 0, and the title text is
        // 0xDD000000, which is black at an alpha of 0xDD.
        assertEquals(0, ((ColorDrawable) small.findViewById(R.id.noti_background).getBackground()).getColor());
        assertEquals(0xDD000000, ((TextView) small.findViewById(R.id.n_title)).getCurrentTextColor());

        Host.tapPreference(root, activity.getString(R.string.prfs_title_noti_compact_mode_only));
        // Turning on compact mode only removes the big view while the small one stays.
        assertNull(shown().bigContentView);
    }
}
