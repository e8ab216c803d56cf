/*
 * Backs SD-card folders with a temporary folder served by Host.SdCard as the external-storage
 * documents provider, and registers library entries at /storage paths the app cannot write
 * directly. The first part deletes Alpha, goes through the instructions and the picker, returns a
 * tree grant with read and write flags, and checks that the grant is persisted and the file
 * removed. The loop then leaves Bravo's delete waiting twice, closed once by Cancel and once by
 * Back. Each time it triggers a fresh grant request from the tag editor on a locked local file and
 * checks that this grant does not delete Bravo.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * SD-card access: deleting a track on an SD card not granted yet shows the instructions (which
 * folder to pick), then the system's folder picker; the granted tree is kept for writing and the
 * delete waiting for it goes through. A delete whose instructions were closed (Cancel, then Back) is
 * not carried out by a later grant (the tag editor's, for a file the app can't write directly).
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardAccessTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void grantIsKeptAndWaitingDeleteGoesThrough() throws Exception {
        Host.device();
        // Host.SdCard's root is set before the provider is registered under the authority the
        // grant URIs use.
        Host.SdCard.root = folder.getRoot();
        Robolectric.setupContentProvider(Host.SdCard.class, "com.android.externalstorage.documents");
        File alpha = new File(folder.newFolder("Music"), "Alpha.wav"), bravo = new File(folder.newFolder("Other"), "Bravo.wav");
        assertTrue(alpha.createNewFile() && bravo.createNewFile());
        // Library entries carry card paths, while the files created above sit in the temporary
        // folder's Music and Other folders.
        Host.register(new File("/storage/0F19-1507/Music/Alpha.wav"), "Alpha", "Ann", "First Album", 30000);
        Host.register(new File("/storage/0F19-1507/Other/Bravo.wav"), "Bravo", "Ann", "First Album", 30000);
        File charlie = Host.addSong(folder.newFolder("Phone"), "Charlie", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View tracks = activity.findViewById(R.id.rv_tracks);
        Host.click(activity, "First Album");
        Host.longClick(tracks, "Alpha");
        // The first click picks Delete in the track menu, and the second confirms it in the dialog
        // that follows.
        Host.click(Host.dialog(), activity.getString(R.string.m_delete));
        Host.click(Host.dialog(), activity.getString(R.string.m_delete));
        // Instructions naming the folder to pick appear before the system picker.
        assertNotNull(Host.find(Host.dialog(), activity.getString(R.string.sd_pick_folder)));
        Host.click(Host.dialog(), activity.getString(R.string.dlg_continue));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The picker is started for a result with the request code the activity handles.
        assertEquals(ActivityMain.REQUEST_SD_CARD, picker.requestCode);

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/0F19-1507%3AMusic");
        // The result carries read and write grant flags, which the persisted write permission
        // checked below depends on.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        List<UriPermission> grants = activity.getContentResolver().getPersistedUriPermissions();
        assertEquals(tree, grants.get(0).getUri());
        assertTrue(grants.get(0).isWritePermission());
        // Alpha's file is gone with no further click, so the waiting delete ran once the grant
        // arrived.
        assertFalse(alpha.exists());

        // The first pass closes the instructions with Cancel and the second with Back.
        for (boolean back : new boolean[] {false, true}) {
            Host.longClick(tracks, "Bravo");
            Host.click(Host.dialog(), activity.getString(R.string.m_delete));
            Host.click(Host.dialog(), activity.getString(R.string.m_delete));
            if (back) ShadowDialog.getLatestDialog().onBackPressed();
            else Host.click(Host.dialog(), activity.getString(R.string.dlg_cancel));
            // Charlie's file is held under a lock while the tag editor writes, and the editor's
            // Continue starts the picker again; the lock and the channel close at the end of the
            // block.
            try (FileChannel held = FileChannel.open(charlie.toPath(), StandardOpenOption.WRITE); FileLock lock = held.lock()) {
                Host.longClick(tracks, "Charlie");
                Host.click(Host.dialog(), activity.getString(R.string.te_title));
                View editor = Host.dialog();
                // Write turns enabled only after the editor has loaded, so the test polls for it.
                assertTrue(Host.waitFor(() -> Host.find(editor, activity.getString(R.string.dlg_write)).isEnabled()));
                Host.click(editor, activity.getString(R.string.dlg_write));
                Host.click(Host.dialog(), activity.getString(R.string.dlg_continue));
            }
            Uri other = Uri.parse("content://com.android.externalstorage.documents/tree/0F19-1507%3AOther");
            // The grant for Other carries no flags.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(other));
            // Idling runs any work the result posted before Bravo is checked.
            Host.idle();
            // Bravo is still on disk, so the closed delete was dropped and not carried out by the
            // later grant.
            assertTrue(bravo.exists());
            // Bravo's folder is not granted again, so its next delete asks again.
            activity.getContentResolver().releasePersistableUriPermission(other,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // None of these actions started playback.
        assertFalse(ServiceMusic.isPlaying());
    }
}
