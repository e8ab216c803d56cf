/*
 * Imports a device playlist into the app's database through the settings screen, three times. The
 * test fills the media store with two songs and a device playlist named Mix that holds only Bravo,
 * then launches the app. It repeats Import and checks the toast and how many playlists named Mix
 * exist.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/**
 * Settings, Import playlists, Import: the device's playlist becomes one of the app's; imported
 * again under a name in use, Replace updates it and Create new adds a second one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ImportPlaylistsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void devicePlaylistsAreImported() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.addSong(music, "Bravo", "Ann", "First Album", 30);
        // Reads Bravo's media store id so that the playlist member row can point at it.
        Cursor bravo = Host.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "title='Bravo'", null, null);
        bravo.moveToFirst();
        ContentValues values = new ContentValues();
        values.put("name", "Mix");
        Uri mix = Host.app().getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put("audio_id", bravo.getLong(0));
        values.put("play_order", 1);
        // Members go under the playlist's own URI, and play_order 1 puts Bravo first.
        Host.app().getContentResolver().insert(Uri.withAppendedPath(mix, "members"), values);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        Host.openSettings(activity);
        // Pass 0 imports with no clash. Pass 1 hits the name in use and chooses Replace, keeping
        // one Mix. Pass 2 chooses Create new, giving two.
        for (int replace = 0; replace < 3; replace++) {
            Host.click(activity, activity.getString(R.string.prfs_title_pl_import));
            Host.click(Host.dialog(), activity.getString(R.string.dlg_import));
            if (replace > 0) Host.click(Host.dialog(), activity.getString(replace == 1 ? R.string.dlg_replace : R.string.dlg_create_new));
            assertEquals(activity.getString(R.string.toast_done), ShadowToast.getTextOfLatestToast());
            assertEquals(replace < 2 ? 1 : 2, Collections.frequency(db.getAllPlaylistNames(false), "Mix"));
        }
        assertEquals("Bravo", db.getPlaylist(11).tracks.get(0).album);
        // The imported playlist holds a single track, since the device playlist listed only Bravo
        // and not Alpha.
        assertEquals(1, db.getPlaylist(11).tracks.size());
    }
}
