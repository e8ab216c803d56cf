/*
 * Checks that the quit entry in the main menu finishes the activity and that the last service
 * start carries the service's quit action. Only the last started service intent is read, because
 * the starts made while launching are recorded too.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Menu, Quit: the screen closes and the music service is told to quit. */
@RunWith(RobolectricTestRunner.class)
public class MenuExitTest {
    @Test
    public void quitClosesAppAndService() throws Exception {
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "Menu");
        Host.click(Host.dialog(), activity.getString(R.string._quit));
        assertTrue(activity.isFinishing());
        List<Intent> started = shadowOf(Host.app()).getAllStartedServices();
        assertEquals(ServiceMusic.ACTION_QUIT, started.get(started.size() - 1).getAction());
    }
}
