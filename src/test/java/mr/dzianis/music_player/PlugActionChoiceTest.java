package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mr.dzianis.music_player.util.AppPrefs;

/** Choosing what plugging in a headset does stores it and starts the plug service. */
@RunWith(RobolectricTestRunner.class)
public class PlugActionChoiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Scrolls the settings list to the row with that title and taps it. */
    private static void tap(View root, String title) throws InterruptedException {
        ListView list = root.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) list.setSelection(i);
        }
        Host.idle();
        Host.click(root, title);
    }

    @Test
    public void choiceIsStoredAndStartsThePlugService() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string._settings));
        View root = activity.findViewById(R.id.settings);
        shadowOf(Host.app()).clearStartedServices();

        tap(root, activity.getString(R.string.prfs_title_headset_plug, ""));
        Host.click(Host.dialog(), "Open the app and start playback");
        assertEquals(3, AppPrefs.getHeadsetPlugAction());
        assertTrue(Host.texts(Host.dialog()).contains(activity.getString(R.string.info_feature_after_remove_ads)));
        assertEquals(ServicePlug.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(Host.texts(root).contains("Open the app and start playback"));
    }
}
