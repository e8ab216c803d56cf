/*
 * Launches the main activity with both storage permissions denied and one song on the device, then
 * walks the permission flow. The explanation dialog shows and the library stays empty; its OK
 * button requests read access; granting it and delivering the result loads the song's album onto
 * the screen.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Without the storage permission the player explains, asks for it, and reads the library once granted. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void explainsAsksAndLoadsWhenGranted() throws Exception {
        Host.device();
        // Denied before launch so that the activity's first check finds both permissions missing.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        assertTrue(Host.texts(Host.dialog()).contains(activity.getString(R.string.perms_explain_sd)));
        assertFalse(Host.texts(root).contains("First Album"));

        Host.click(Host.dialog(), activity.getString(R.string.dlg_ok));
        // Only the read permission is requested, under code 10, and the same code is handed back
        // to onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric does not answer the request itself, so the test grants the permission in the
        // shadow first and then delivers the result by hand.
        shadowOf(Host.app()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(10, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("First Album")));
    }
}
