/*
 * Installs a package under the scrobbler's package name, then switches the scrobbler preference
 * and counts the broadcasts addressed to that package. The count is taken right after choosing
 * Off, so any broadcast during the playback that follows would show as growth. After the scrobbler
 * is chosen again, the broadcast at index before must describe the playing track.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/**
 * With Simple Last.fm Scrobbler installed: scrobbling Off sends it nothing; choosing it again tells
 * it the playing track by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ScrobblerSettingTest {
    /**
     * The package name that is installed below and that broadcasts are filtered by.
     */
    private static final String SLS = "com.adam.aslfms";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chosenScrobblerHearsWhatPlays() throws Exception {
        PackageInfo sls = new PackageInfo();
        sls.packageName = SLS;
        // With this package installed the app sees the scrobbler as present, and the settings
        // dialog offers it.
        shadowOf(Host.app().getPackageManager()).installPackage(sls);
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        String scrobbling = activity.getString(R.string.prfs_title_scrobbler);
        Host.openSettings(activity);
        Host.click(activity, scrobbling);
        Host.click(Host.dialog(), "Off");
        int before = toScrobbler().size();
        activity.onBackPressed();
        activity.onBackPressed();
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        // With Off chosen, playback sends the package nothing.
        assertEquals(before, toScrobbler().size());

        Host.openSettings(activity);
        Host.click(activity, scrobbling);
        Host.click(Host.dialog(), "Simple Last.fm Scrobbler");
        // The preference summary shows the chosen scrobbler's name.
        assertTrue(Host.texts(root).contains("Simple Last.fm Scrobbler"));
        // Choosing the scrobbler while Alpha plays sends it the current track at once, as the
        // first broadcast to the package after Off.
        Intent sent = toScrobbler().get(before);
        assertEquals("Alpha", sent.getStringExtra("track"));
        assertEquals("Ann", sent.getStringExtra("artist"));
        // The default of -1 makes a missing state extra fail instead of reading as 0.
        assertEquals(0, sent.getIntExtra("state", -1));
    }

    private static List<Intent> toScrobbler() {
        // Filters every broadcast the app has sent by its target package, keeping send order.
        return shadowOf(Host.app()).getBroadcastIntents().stream()
                .filter(i -> SLS.equals(i.getPackage())).collect(Collectors.toList());
    }
}
