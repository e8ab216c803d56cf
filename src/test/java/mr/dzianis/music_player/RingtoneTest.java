/*
 * Runs Set as ringtone from a track's long-press menu and checks the outcome on disk and in the
 * system settings. The Ringtones folder is created on external storage before the action,
 * Host.Scanner is installed as a shadow for the class, and the test waits for the "Done" toast
 * before looking at the copy. The default ringtone URI is then resolved through the content
 * resolver to confirm it points at the copied file.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A track's menu, Set as ringtone: the file is copied to Ringtones, scanned and set as the default ringtone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class RingtoneTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trackBecomesRingtone() throws Exception {
        Host.device();
        File ringtones = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES);
        // The folder exists up front; the copy is expected inside it.
        ringtones.mkdirs();
        File song = Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.longClick(activity.findViewById(R.id.rv_tracks), "Alpha");
        Host.click(Host.dialog(), activity.getString(R.string.m_ringtone));
        assertTrue(Host.waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast())));
        // The copy's expected name; comparing lengths checks that it is as long as the source.
        File copy = new File(ringtones, "ringtone.Mezzo.mp3");
        assertEquals(song.length(), copy.length());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The ringtone URI must resolve to a row whose _data column holds the copy's path;
        // try-with-resources closes the cursor.
        try (Cursor row = activity.getContentResolver().query(ringtone, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(copy.getPath(), row.getString(0));
        }
    }
}
