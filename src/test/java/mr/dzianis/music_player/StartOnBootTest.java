/*
 * Sends the boot-completed broadcast to the app twice and reads which service its receiver starts:
 * nothing while no plug action is stored, the plug service after one is set.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mr.dzianis.music_player.util.AppPrefs;

/** After boot the plug service starts again, only while a plug action is chosen. */
@RunWith(RobolectricTestRunner.class)
public class StartOnBootTest {
    @Test
    public void bootStartsThePlugService() {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertNull(shadowOf(Host.app()).getNextStartedService());

        // Storing plug action 1 is the only change between the two broadcasts, so the different
        // outcome comes from this preference.
        AppPrefs.setHeadsetBtPlugAction(1);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(ServicePlug.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }
}
