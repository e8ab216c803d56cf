/*
 * Checks that a cover picked from a gallery is written into the song file and that the delete
 * button removes it again. A fake gallery app is registered and a small red PNG is made on disk
 * first. The editor's pick request is then answered with that PNG's file Uri. Each Write is
 * checked by reading the song back with jaudiotagger once the editor has closed.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The tag editor's cover: an image picked in the gallery is embedded on Write; the delete button takes it out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverPickTest {
    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so the song and image
     * files never outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedCoverIsEmbeddedAndRemoved() throws Exception {
        // Setup runs in the same order as the other tests here: device, then files, then the
        // service, then launch.
        Host.device();
        // The filter matches ACTION_PICK with any image MIME type, so the editor's pick intent has
        // an installed app to resolve to.
        IntentFilter gallery = new IntentFilter(Intent.ACTION_PICK);
        gallery.addDataType("image/*");
        Host.installApp("com.example.gallery", gallery);
        File song = Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        File image = folder.newFile("red.png");
        // A 16 by 16 bitmap filled with red is enough to be a valid cover; PNG is lossless, so the
        // quality argument of 100 has no effect.
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        // The album's track list must show Alpha before the tag editor is opened on it.
        Host.waitFor(() -> Host.find(activity.getWindow().getDecorView(), "Alpha") != null);

        View editor = Host.openTagEditor(activity);
        editor.findViewById(R.id.iv_art).performClick();
        // The cover click starts an activity for a result rather than a plain activity, so the
        // request is taken from the activity's shadow.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // This answers the pick as the gallery would: RESULT_OK with the PNG's file Uri as data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The delete button only shows once the editor holds a cover, so its visibility proves the
        // picked image was taken in.
        assertTrue(Host.waitFor(() -> editor.findViewById(R.id.ib_art_del).getVisibility() == View.VISIBLE));
        Host.click(editor, activity.getString(R.string.dlg_write));
        // The editor leaving the window means Write finished and the dialog closed, so the file
        // can be read back.
        assertTrue(Host.waitFor(() -> !editor.isAttachedToWindow()));
        assertNotNull(AudioFileIO.read(song).getTag().getFirstArtwork());

        // A fresh editor reads the cover from the file, so its delete button is visible again.
        View again = Host.openTagEditor(activity);
        assertTrue(Host.waitFor(() -> again.findViewById(R.id.ib_art_del).getVisibility() == View.VISIBLE));
        // Deleting only clears the cover in the editor; it reaches the file only through the Write
        // that follows.
        again.findViewById(R.id.ib_art_del).performClick();
        Host.click(again, activity.getString(R.string.dlg_write));
        assertTrue(Host.waitFor(() -> !again.isAttachedToWindow()));
        assertNull(AudioFileIO.read(song).getTag().getFirstArtwork());
    }
}
