/*
 * Builds two albums, one with a red folder.jpg beside its song and one whose song embeds a blue
 * PNG written with jaudiotagger. It checks that red and blue appear in album rows and track rows
 * and that both cover cache folders fill. It then checks that playing Bravo puts blue in the
 * player's cover and tints the panel's background toward blue. Native graphics mode gives the
 * bitmaps real pixels to compare.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mr.dzianis.music_player.ui.DThImageView;

/**
 * Covers in the lists and the player: a folder.jpg in the album's folder, or a picture embedded
 * in the file, is shown for its tracks and albums, and kept in the thumbnail cache; the
 * now-playing panel shows it blurred behind its controls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverLoadingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void coversShowInListsAndPlayer() throws Exception {
        Host.device();
        File red = folder.newFolder("First Album");
        Host.addSong(red, "Alpha", "Ann", "First Album", 30);
        try (FileOutputStream out = new FileOutputStream(new File(red, "folder.jpg"))) {
            out.write(image(Color.RED));
        }
        File blue = Host.addSong(folder.newFolder("Other"), "Bravo", "Bob", "Second Album", 30);
        AudioFile audio = AudioFileIO.read(blue);
        AndroidArtwork art = new AndroidArtwork();
        art.setBinaryData(image(Color.BLUE));
        art.setMimeType("image/png");
        // The picture goes into the file's own tag and is written back by commit before the
        // service starts.
        audio.getTagOrCreateAndSetDefault().setField(art);
        audio.commit();
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();

        // Thumbnails load asynchronously, so each colour check waits; color gives 0 while the row
        // or its bitmap is still missing.
        assertTrue(Host.waitFor(() -> color(root, "First Album") == Color.RED));
        assertTrue(Host.waitFor(() -> color(root, "Second Album") == Color.BLUE));
        Host.click(activity, "First Album");
        assertTrue(Host.waitFor(() -> color(root, "Alpha") == Color.RED));
        Host.click(activity, activity.getString(R.string.tab_albums));
        Host.click(activity, "Second Album");
        assertTrue(Host.waitFor(() -> color(root, "Bravo") == Color.BLUE));
        String cache = mr.dzianis.music_player.util.FileUtils.getExternalCachePath();
        assertTrue(new File(cache, "cvrsa").list().length > 0 && new File(cache, "cvrss").list().length > 0);

        Host.click(activity, "Bravo");
        ImageView player = activity.findViewById(R.id.iv_cover);
        assertTrue(Host.waitFor(() -> player.getDrawable() instanceof BitmapDrawable
                && center(((BitmapDrawable) player.getDrawable()).getBitmap()) == Color.BLUE));
        View panel = activity.findViewById(R.id.panel);
        // The blurred background mixes colours, so the check asks only that blue exceed red by
        // more than 50 of 255 at the corner.
        assertTrue(Host.waitFor(() -> Color.blue(corner(panel)) > Color.red(corner(panel)) + 50));
    }

    /** The panel drawn as it shows, at its lower left corner: its background there. */
    private static int corner(View panel) {
        // Draws the panel into an ARGB bitmap of its own size; pixel (2, height - 3) lies just
        // inside the lower left corner, for example (2, 397) on a panel 400 pixels high.
        Bitmap shot = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new android.graphics.Canvas(shot));
        return shot.getPixel(2, panel.getHeight() - 3);
    }

    private static byte[] image(int color) {
        // A 64x64 bitmap of one colour, encoded losslessly as PNG, so a scaled thumbnail keeps the
        // exact colour that the checks compare with ==.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The middle pixel of the thumbnail in the row showing that text, or 0 without one. */
    private static int color(View root, String text) {
        View row = Host.find(root, text);
        // Climbs from the matching text to the view whose parent is the RecyclerView, the whole
        // row, so the thumbnail search covers the entire row.
        while (row != null && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row == null ? 0 : center(thumb(row));
    }

    private static int center(Bitmap bitmap) {
        // Integer halves give the middle, for example (32, 32) for a 64x64 bitmap.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap thumb(View view) {
        // Depth-first search: a DThImageView answers with its bitmap, and when that is null the
        // parent's loop goes on to later siblings.
        if (view instanceof DThImageView) return ((DThImageView) view).getImageBitmap();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Bitmap found = thumb(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
