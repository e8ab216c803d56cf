package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import mr.dzianis.music_player.util.AppPrefs;

/**
 * Without the hidden strings (LicenseStore answers null) the code check fails: the daily usage
 * ping is not sent and events are dropped, while crash logging still reaches the crash log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TelemetryTest {
    @Test
    public void withoutTheCodeNothingIsUploaded() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Thread.sleep(500); // the code check runs on its own thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.scan_title));
        activity.findViewById(R.id.btn_reset).performClick();
        assertFalse(App.isUploadAllowed());
        assertEquals(0, AppPrefs.getUploadDay());
        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("CrashLog").isEmpty());
    }
}
