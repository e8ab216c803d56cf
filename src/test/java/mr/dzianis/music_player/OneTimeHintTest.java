/*
 * Checks that the volume hint stops appearing once it has been confirmed, even after the activity
 * is started again. The first launch opens the panel and expects the hint dialog with its text. It
 * confirms with OK and keeps a reference to the latest dialog. The second launch opens the panel
 * again and must leave that same dialog as the latest one, so no new hint was created.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mr.dzianis.music_player.ui.slidinguppanel.SlidingUpPanelLayout.PanelState;

/** Opening the now-playing panel shows the volume hint until its OK; after that, not even at the next start. */
@RunWith(RobolectricTestRunner.class)
public class OneTimeHintTest {
    @Test
    public void hintShowsUntilGotIt() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        assertTrue(open(activity));
        assertTrue(Host.texts(Host.dialog()).contains(activity.getString(R.string.info_volume_sliding)));
        // The hint text must be shown as a message and not as the text of a button.
        assertFalse(Host.find(Host.dialog(), activity.getString(R.string.info_volume_sliding)) instanceof Button);
        Host.click(Host.dialog(), activity.getString(R.string.dlg_ok));
        // Captured before finishing so the final assertSame can prove that no newer dialog
        // appeared on the next launch.
        Dialog hint = ShadowDialog.getLatestDialog();
        activity.finish();

        ActivityMain next = (ActivityMain) Host.launch();
        assertTrue(open(next));
        assertSame(hint, ShadowDialog.getLatestDialog());
    }

    /** Taps the collapsed panel and lets it slide open. */
    private static boolean open(ActivityMain activity) {
        activity.findViewById(R.id.panel).performClick();
        // Polls at most 30 times, advancing 100 ms of frames each time, which allows about 3 s for
        // the slide, and stops as soon as the panel reports EXPANDED.
        for (int i = 0; i < 30 && activity.controlsPanel.getPanelState() != PanelState.EXPANDED; i++) {
            Host.frames(activity, 100);
        }
        // Returns the outcome rather than asserting, so each caller states the expectation itself.
        return activity.controlsPanel.getPanelState() == PanelState.EXPANDED;
    }
}
