package mr.dzianis.music_player;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.ArtworkCache;

/**
 * Lock-screen player shown over the keyguard by ScreenStateReceiver: the current track's title,
 * artist and cover with previous, play/pause and next. A swipe in any direction dismisses it
 * (SwipeDismissTouchListener).
 */
public class ActivityLock extends Activity implements View.OnClickListener {
    /**
     * The lock screen between onCreate and onDestroy, else null.
     */
    private static ActivityLock current;

    View headerView, leftView, rightView, centerView, upperFadeView, lowerFadeView;
    private TextView titleView, artistView;
    private ImageView playView;
    private final Handler handler = new Handler();
    private final Runnable pendingTask = new ActivityDeferredRunnable(this);
    private final BroadcastReceiver receiver = new ActivityReceiver(this);

    /**
     * Side of the square cover: the shorter screen side less 32 dp on each side.
     */
    public static int computeCoverSize(float density, int width, int height) {
        return Math.min(width, height) - (int) (64 * density);
    }

    public static boolean isLockScreenActive() {
        return current != null;
    }

    /**
     * Closes the lock screen once the device is unlocked; otherwise shows the current state.
     */
    static void update() {
        ActivityLock a = current;
        if (a == null) return;
        if (((KeyguardManager) a.getSystemService(KEYGUARD_SERVICE)).isKeyguardLocked()) {
            a.refresh();
        } else {
            a.finish();
        }
    }

    /** The chosen language (settings) applies to the activity's resources. */
    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(AppPrefs.applyLocaleContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.a_lock);
        headerView = findViewById(R.id.lock_header);
        leftView = findViewById(R.id.lock_prev);
        rightView = findViewById(R.id.lock_next);
        centerView = findViewById(R.id.lock_cover);
        upperFadeView = findViewById(R.id.lock_fade_top);
        lowerFadeView = findViewById(R.id.lock_fade_bottom);
        titleView = findViewById(R.id.lock_title);
        artistView = findViewById(R.id.lock_artist);
        playView = findViewById(R.id.lock_play);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = centerView.getLayoutParams();
        lp.width = lp.height = computeCoverSize(dm.density, dm.widthPixels, dm.heightPixels);
        // A swipe of 160 dp dismisses; the buttons still get clicks and mark interaction.
        findViewById(R.id.lock_root).setOnTouchListener(new SwipeDismissTouchListener(this, (int) (160 * dm.density)));
        View.OnTouchListener touchListener = new ActivityTouchListener(this);
        for (View v : new View[]{leftView, playView, rightView}) {
            v.setOnTouchListener(touchListener);
            v.setOnClickListener(this);
        }

        // The lock cover is ready (locksAction) or the track changed (updateAction).
        IntentFilter filter = new IntentFilter(ArtworkCache.locksAction);
        filter.addAction(ArtworkCache.updateAction);
        registerReceiver(receiver, filter);
        current = this;
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets ArtworkCache build the lock cover while this screen shows.
        App.visibleScreens |= 2;
        App.getCoverCache().activate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.visibleScreens &= ~2;
        App.getCoverCache().deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        handler.removeCallbacks(pendingTask);
        if (current == this) current = null;
    }

    @Override
    public void onClick(View v) {
        if (v == leftView) {
            ServiceMusic.sendCommand(ServiceMusic.ACTION_PREVIOUS);
        } else if (v == rightView) {
            ServiceMusic.sendCommand(ServiceMusic.ACTION_NEXT);
        } else {
            // Shows the state the toggle leads to.
            playView.setImageResource(ServiceMusic.isPlaying() ? R.drawable.g_play_42 : R.drawable.g_pause_42);
            ServiceMusic.sendCommand(ServiceMusic.ACTION_PLAY_PAUSE);
        }
    }

    void handleBroadcast(Intent intent) {
        refresh();
    }

    private void refresh() {
        Track track = ServiceMusic.getCurrentTrack();
        if (track != null) {
            // Track.album holds the title.
            titleView.setText(track.album);
            artistView.setText(track.artist);
            Bitmap cover = App.getCoverCache().getBitmap(256, track.getPath());
            if (cover != null) ((ImageView) centerView).setImageBitmap(cover);
        }
        playView.setImageResource(ServiceMusic.isPlaying() ? R.drawable.g_pause_42 : R.drawable.g_play_42);
    }

    /**
     * A touch keeps the screen on for 10 s more; runPending then lets it time out again.
     */
    void registerInteraction() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.removeCallbacks(pendingTask);
        handler.postDelayed(pendingTask, 10000);
    }

    void runPending() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A swipe that stopped short: every moved view goes back into place.
     */
    void resetSwipe() {
        for (View v : new View[]{headerView, leftView, rightView, centerView, upperFadeView, lowerFadeView}) {
            v.animate().translationX(0f).translationY(0f).alpha(1f);
        }
    }

    void dismiss() {
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
