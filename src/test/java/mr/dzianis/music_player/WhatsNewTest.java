/*
 * Launches the main activity on a fresh device and checks that the what's-new version text is
 * shown. It then closes it, finishes the activity and launches again to check that the what's-new
 * title no longer appears.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The first start shows what's new for this version; closed, it does not come back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {
    @Test
    public void whatsNewShowsOncePerVersion() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        assertTrue(Host.texts(root).contains("Version 2020.03.08 beta"));
        // Main-looper tasks due within one second run before the close button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.findViewById(R.id.btnClose).performClick();
        assertTrue(Host.waitFor(() -> !Host.texts(root).contains("Version 2020.03.08 beta")));
        // The second launch runs in the same app, so whatever closing the dialog stored carries
        // over to it.
        activity.finish();
        ActivityMain next = (ActivityMain) Host.launch();
        assertFalse(Host.texts(next.getWindow().getDecorView()).contains(next.getString(R.string.whats_new)));
    }
}
