package mr.dzianis.music_player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, the host's part only: the device's music folder target/music (a few WAVs made on the
 * first start, each file Artist/Album/Title.wav) goes into the media store and the player, the
 * music service is there to bind, Robolectric creates the application and starts the activity
 * that the manifest's launcher intent names, as Android would; the main looper runs idle; the
 * window is drawn to target/start.png and the texts on screen are printed. With -Dplay=TITLE the
 * song of that title is tapped on the main screen first (Playlists, All songs) and what plays is
 * printed last.
 * Run with: mvn test-compile exec:exec@start [-Dplay=TITLE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.device();
        addMusic(new File("target/music"));
        Host.service();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        String play = System.getProperty("play", "");
        if (!play.isEmpty()) {
            Host.click(activity, activity.getString(R.string.tab_playlists));
            Host.click(activity, activity.getString(R.string.playlist_all_songs));
            if (!Host.waitFor(() -> Host.find(decor, play) != null)) throw new AssertionError("No song titled " + play);
            Host.click(activity, play);
            if (!Host.waitFor(ServiceMusic::isPlaying)) throw new AssertionError(play + " does not play");
        }
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + "; screenshot: target/start.png");
        printTexts(decor);
        if (!play.isEmpty()) {
            // Track.album holds the title.
            System.out.println("Playing: " + ServiceMusic.getCurrentTrack().album + " \u2013 " + ServiceMusic.getCurrentTrack().artist);
        }
    }

    /**
     * Makes a few songs in the folder if it has none, else tells the media store and the player
     * about each audio file there, as the device's media scanner would.
     */
    private static void addMusic(File dir) throws Exception {
        List<File> files = new ArrayList<>();
        collect(dir, files);
        if (files.isEmpty()) {
            Host.addSong(new File(dir, "Ann/First Album"), "Morning", "Ann", "First Album", 30);
            Host.addSong(new File(dir, "Ann/First Album"), "Rain", "Ann", "First Album", 40);
            Host.addSong(new File(dir, "Bob/Second Album"), "Evening", "Bob", "Second Album", 50);
            return;
        }
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().lastIndexOf('.')).replace('_', ' ');
            File album = file.getParentFile(), artist = album.getParentFile();
            long ms = (long) (AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000);
            Host.register(file, name, artist.getName(), album.getName(), ms);
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File file : list) {
            if (file.isDirectory()) collect(file, files);
            else if (file.getName().matches("(?i).+\\.(wav|mp3|m4a|ogg|flac)")) files.add(file);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
