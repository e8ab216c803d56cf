package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/**
 * SD-card access: deleting a track on an SD card not granted yet shows the instructions, then the
 * system's folder picker; the granted tree is kept for writing and the track waiting for it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardAccessTest {
    @Test
    public void grantIsKeptAndWaitingTrackPlays() throws Exception {
        Host.device();
        Host.register(new File("/storage/0F19-1507/Music/Alpha.wav"), "Alpha", "Ann", "First Album", 30000);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.longClick(activity.findViewById(R.id.rv_tracks), "Alpha");
        Host.click(Host.dialog(), activity.getString(R.string.m_delete));
        Host.click(Host.dialog(), activity.getString(R.string.m_delete));
        Host.click(Host.dialog(), activity.getString(R.string.dlg_continue));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(ActivityMain.REQUEST_SD_CARD, picker.requestCode);

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/0F19-1507%3AMusic");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        List<UriPermission> grants = activity.getContentResolver().getPersistedUriPermissions();
        assertEquals(tree, grants.get(0).getUri());
        assertTrue(grants.get(0).isWritePermission());
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        assertEquals("Alpha", ServiceMusic.getCurrentTrack().album);
    }
}
