/*
 * Plays Alpha, then drives the now-playing panel through open, auto-hide and close, advancing
 * frames by set amounts. Opening via the collapsed bar must reach EXPANDED, hide the bar and show
 * the collapse button. After a touch on the open panel, the controls must still show at 1900 ms
 * and be hidden by 2100 ms, which brackets the two-second delay. The collapse button must return
 * the panel to COLLAPSED with the bar visible.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mr.dzianis.music_player.ui.slidinguppanel.SlidingUpPanelLayout.PanelState;

/**
 * A tap on the collapsed bar slides the now-playing panel open; in the open panel the player
 * controls hide two seconds after a touch ends; the close button slides it back.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelSlideTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void panelOpensHidesControlsAndCloses() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        View collapsed = activity.findViewById(R.id.collapsed), controls = activity.findViewById(R.id.controls);

        // The collapsed bar shows title and artist joined by an en dash (U+2013).
        Host.click(activity, "Alpha \u2013 Ann");
        // 1000 ms of frames leaves the slide animation time to finish.
        Host.frames(activity, 1000);
        assertEquals(PanelState.EXPANDED, activity.controlsPanel.getPanelState());
        assertFalse(collapsed.isShown());
        assertTrue(activity.findViewById(R.id.b_collapse).isShown());

        View panel = activity.findViewById(R.id.panel);
        // A down and up at the same point (5, 100) make a plain tap with no drag, which starts the
        // hide countdown after it ends.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 100, 0));
        // 1900 ms is just short of the two-second delay, so the controls must still be visible.
        Host.frames(activity, 1900);
        assertTrue(controls.isShown());
        // 200 ms more makes 2100 ms, past the delay, so the controls must now be hidden.
        Host.frames(activity, 200);
        assertFalse(controls.isShown());

        activity.findViewById(R.id.b_collapse).performClick();
        Host.frames(activity, 1000);
        assertEquals(PanelState.COLLAPSED, activity.controlsPanel.getPanelState());
        assertTrue(collapsed.isShown());
    }
}
