/*
 * Opens the widget customize setting twice: first with no widget placed, then after placing a 4x1
 * through WidgetTest.place. It then drives the widget screen that the second click starts. The
 * cover choice is checked in three places: the preview view, the stored preference and the placed
 * widget's view.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.w.Widget4x1;

/**
 * Settings, Widget: without a placed widget a toast asks to add one; with a 4x1 placed the widget
 * screen opens, where unchecking the cover hides it in the preview, is kept on leaving and hides it
 * on the placed widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WidgetCustomizeSettingTest {
    @Test
    public void widgetScreenOnlyWithAPlacedWidget() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_w_customize));
        assertEquals(activity.getString(R.string.widget_add_first), ShadowToast.getTextOfLatestToast());

        int widget = WidgetTest.place(Widget4x1.class, R.layout.w_4x1);
        Host.click(activity, activity.getString(R.string.prfs_title_w_customize));
        // Robolectric only records the started activity, so the test builds ActivityWidget from
        // that intent itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWidget.class.getName(), started.getComponent().getClassName());

        ActivityController<ActivityWidget> controller = Robolectric.buildActivity(ActivityWidget.class, started).setup();
        ActivityWidget screen = controller.get();
        // The checkbox is found by its label, and one click unchecks it.
        Host.click(screen, screen.getString(R.string.w_show_cover));
        assertEquals(View.GONE, screen.findViewById(R.id.w_cover).getVisibility());
        // The preference and the placed widget are checked only after pause, the point where
        // leaving the screen happens.
        controller.pause();
        assertFalse(AppPrefs.getPrefs().getBoolean("p_w4_cover", true));
        assertEquals(View.GONE, WidgetTest.home().getViewFor(widget).findViewById(R.id.w_cover).getVisibility());
    }
}
