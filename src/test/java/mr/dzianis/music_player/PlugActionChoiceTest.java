/*
 * Opens Settings and picks "Open the app and start playback" for the headset-plug preference. The
 * choice must be stored as action 3. A dialog must show the after-remove-ads info text.
 * ServicePlug must be the next started service, and the settings page must show the chosen option
 * as text.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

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

    @Test
    public void choiceIsStoredAndStartsThePlugService() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = Host.openSettings(activity);
        // Clears services started during launch, so getNextStartedService can only return one
        // started by this choice.
        shadowOf(Host.app()).clearStartedServices();

        // The title is formatted with an empty argument so it matches the preference label as
        // shown.
        Host.tapPreference(root, activity.getString(R.string.prfs_title_headset_plug, ""));
        Host.click(Host.dialog(), "Open the app and start playback");
        assertEquals(3, AppPrefs.getHeadsetPlugAction());
        assertTrue(Host.texts(Host.dialog()).contains(activity.getString(R.string.info_feature_after_remove_ads)));
        // The started intent's component names ServicePlug.
        assertEquals(ServicePlug.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(Host.texts(root).contains("Open the app and start playback"));
    }
}
