/*
 * Checks the E-mail the developer setting. A mail app is registered for SENDTO mailto: intents.
 * Tapping the entry then starts a SENDTO intent with a mailto: Uri, with the developer address as
 * the only EXTRA_EMAIL entry.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With a mail app on the device, Settings, E-mail the developer opens it addressed to the developer. */
@RunWith(RobolectricTestRunner.class)
public class EmailDeveloperTest {
    @Test
    public void emailOpensTheMailApp() throws Exception {
        // The ResolveInfo only needs a package and activity name to stand as an installed mail
        // app.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // It is registered for SENDTO with a bare mailto: Uri, before the activity starts.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Host.device();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.tapPreference(Host.openSettings(activity), activity.getString(R.string.prfs_title_email));
        // The intent is taken from the application's shadow, not the activity's.
        Intent mail = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // EXTRA_EMAIL is a String array; here it holds exactly one address.
        assertArrayEquals(new String[]{activity.getString(R.string.developer_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
