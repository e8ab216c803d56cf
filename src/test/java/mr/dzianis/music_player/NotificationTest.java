/*
 * Presses the notification's buttons by sending their pending intents, then passes each recorded
 * service start to the service by hand, because the test runner records starts rather than
 * delivering them. With no screen open, a red cover next to a song must become the large icon
 * after a track change, and native graphics mode lets its pixel be read. With the main screen
 * open, the buttons step through and pause playback, and quit stops the service and removes the
 * notification. Last, the service is taken down and started again, and the screen must still be
 * able to play.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/**
 * The playback notification's previous, play/pause, next and close buttons command the service;
 * after close the open main screen plays again. With no screen up, the playing track's cover shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept in a field so tap can deliver start intents to the same service the test created.
     */
    private ServiceMusic service;

    private static Notification shown() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /** Taps the notification's button with that title; Android starts the service with its intent. */
    private void tap(String title) throws Exception {
        for (Notification.Action action : shown().actions) {
            // contentEquals compares the given title with the action's title, and every action
            // that matches is sent.
            if (title.contentEquals(action.title)) action.actionIntent.send();
        }
        Intent intent = shadowOf(Host.app()).getNextStartedService();
        assertEquals(ServiceMusic.class.getName(), intent.getComponent().getClassName());
        // Start id 1 with no flags runs the command as Android would once the pending intent
        // fires.
        service.onStartCommand(intent, 0, 1);
        Host.idle();
    }

    @Test
    public void buttonsControlPlayback() throws Exception {
        File music = folder.newFolder("Music");
        service = Host.serviceWithTwoSongs(music);
        // The red cover file is added after the service has started, so it can reach the
        // notification only through a later track change.
        Host.addCover(new File(music, "First.png"), Color.RED);
        // Playing with no screen of the app up, a changed track's cover comes to the notification.
        assertTrue(Host.waitFor(() -> shown() != null));
        tap(Host.app().getString(R.string._playpause));
        tap(Host.app().getString(R.string._next));
        assertTrue(Host.waitFor(() -> shown().getLargeIcon() != null && shown().getLargeIcon().getBitmap().getPixel(9, 9) == Color.RED));
        tap(Host.app().getString(R.string._playpause));
        ActivityMain activity = (ActivityMain) Host.launch();
        // Service starts recorded during the launch are cleared, so the next tap reads the start
        // made by its own button.
        shadowOf(Host.app()).clearStartedServices();
        assertTrue(Host.waitFor(() -> ServiceMusic.getCurrentTrack() != null));
        assertEquals(ActivityMain.class.getName(), shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());

        tap(Host.app().getString(R.string._playpause));
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        String first = ServiceMusic.getCurrentTrack().album;
        tap(Host.app().getString(R.string._next));
        assertEquals(first.equals("Alpha") ? "Bravo" : "Alpha", ServiceMusic.getCurrentTrack().album);
        tap(Host.app().getString(R.string._prev));
        assertEquals(first, ServiceMusic.getCurrentTrack().album);
        tap(Host.app().getString(R.string._playpause));
        assertFalse(ServiceMusic.isPlaying());
        tap(Host.app().getString(R.string._quit));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shown());

        // Android takes the stopped service down, which kills the screen's binding.
        service.onDestroy();
        ComponentName name = new ComponentName(Host.app(), ServiceMusic.class);
        for (ServiceConnection connection : new ArrayList<>(shadowOf(Host.app()).getBoundServiceConnections())) {
            connection.onServiceDisconnected(name);
            connection.onBindingDied(name);
        }
        // A new service is created here, and playing from the album shows that the open screen
        // works with it again.
        Host.service();
        Host.click(activity, "First");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
    }
}
