package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mr.dzianis.music_player.w.Widget1x1;
import mr.dzianis.music_player.w.Widget4x1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Each home-screen widget, placed, shows the playing track with its cover slot, and its next button
 * plays the next one; its play, tapped while the service still reads the saved list, plays it;
 * play/pause shows on every placed widget; a tap elsewhere opens the app. The cover comes while no
 * screen of the app is up; a changed track shows the placeholder until its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class WidgetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static ShadowAppWidgetManager home() {
        return shadowOf(AppWidgetManager.getInstance(Host.app()));
    }

    /** The home screen lists the provider and places a widget of it, which the provider fills. */
    static int place(Class<? extends AppWidgetProvider> kind, int layout) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(Host.app(), kind);
        home().addInstalledProvider(info);
        return home().createWidget(kind, layout);
    }

    private static String title(int id) {
        return ((TextView) home().getViewFor(id).findViewById(R.id.w_title)).getText().toString();
    }

    private static Bitmap cover(int id) {
        return ((BitmapDrawable) ((ImageView) home().getViewFor(id).findViewById(R.id.w_cover)).getDrawable()).getBitmap();
    }

    @Test
    public void widgetsFollowPlaybackAndPlayTheNext() throws Exception {
        File music = folder.newFolder("Music");
        // The play comes while the player is made and the saved list is still being read.
        CountDownLatch reading = new CountDownLatch(1);
        App.getInstance().getBackgroundHandler().post(() -> {
            try {
                reading.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        ServiceMusic service = Host.serviceWithTwoSongs(music);
        Host.addCover(new File(music, "First.png"), Color.RED);
        int[] ids = {place(Widget1x1.class, R.layout.w_1x1), place(Widget4x1.class, R.layout.w_4x1)};
        Host.idle();
        assertTrue(service.player != null && ServiceMusic.getCurrentTrack() == null);
        tap(service, ids[0], R.id.w_play);
        reading.countDown();
        assertTrue(Host.waitFor(() -> service.getPosition() > 0));
        assertTrue(ServiceMusic.isPlaying());
        ImageView play = home().getViewFor(ids[1]).findViewById(R.id.w_play);
        assertEquals(R.drawable.g_pause_42, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Playing with no screen of the app up, each widget gets the cover, after a change too; the
        // 1x1's is 68dp wide.
        for (int id : ids) {
            int slot = id == ids[0] ? 32 : 64;
            assertTrue(Host.waitFor(() -> cover(id) == App.getCoverCache().getBitmapFor(slot, ServiceMusic.getCurrentTrack())));
            if (id == ids[0]) assertEquals(204, cover(id).getWidth());
            String playing = ServiceMusic.getCurrentTrack().album;
            assertEquals(playing, title(id));
            View artist = home().getViewFor(id).findViewById(R.id.w_artist);
            assertEquals(ServiceMusic.getCurrentTrack().artist, ((TextView) artist).getText().toString());

            tap(service, id, R.id.w_next);
            assertNotEquals(playing, ServiceMusic.getCurrentTrack().album);
            assertEquals(ServiceMusic.getCurrentTrack().album, title(id));
        }
        // While the main screen is up, a changed track's widget cover waits: the placeholder shows,
        // not the last track's cover; leaving the app brings the new one.
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        ActivityController<ActivityMain> app = Robolectric.buildActivity(ActivityMain.class, launch).setup();
        shadowOf(Host.app()).clearStartedServices();
        tap(service, ids[0], R.id.w_next);
        for (int id : ids) {
            ImageView shown = home().getViewFor(id).findViewById(R.id.w_cover);
            assertEquals(R.drawable.mezzo_512_21, shadowOf(shown.getDrawable()).getCreatedFromResId());
        }
        app.pause().stop();
        assertTrue(Host.waitFor(() -> cover(ids[0]) == App.getCoverCache().getBitmapFor(32, ServiceMusic.getCurrentTrack())
                && cover(ids[1]) == App.getCoverCache().getBitmapFor(64, ServiceMusic.getCurrentTrack())));
        home().getViewFor(ids[0]).findViewById(R.id.w_bg).performClick();
        assertEquals(ActivityMain.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the widget's button; Android starts the service with its intent. */
    static void tap(ServiceMusic service, int id, int button) {
        home().getViewFor(id).findViewById(button).performClick();
        Intent intent = shadowOf(Host.app()).getNextStartedService();
        service.onStartCommand(intent, 0, 1);
        Host.idle();
    }
}
