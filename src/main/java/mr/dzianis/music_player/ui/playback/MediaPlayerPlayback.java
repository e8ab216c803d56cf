/*
 * Wraps an Android MediaPlayer behind the PlaybackController API, keeping its own state flag,
 * position and duration instead of asking the player for them. setDataSource starts asynchronous
 * preparation, and onPrepared, onCompletion and onError update that state and then call the bound
 * listeners. handleFailure sends caught exceptions down the same error path. While playing, the
 * position is estimated from the wall clock since the last start or seek. Fades run on a Handler:
 * startFade posts TickRunnable, each onFadeTick moves along a cosine curve and posts itself again
 * until the fade ends, and setVolume cancels a running fade.
 */
package mr.dzianis.music_player.ui.playback;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

public class MediaPlayerPlayback extends PlaybackController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    // Playback states, as bit flags so several can be tested at once
    private static final int ERROR = 0;
    private static final int IDLE = 1;
    private static final int INITIALIZED = 4;
    private static final int STARTED = 16;
    private static final int PAUSED = 32;
    private static final int COMPLETED = 128;
    private static final int END = 256;

    /**
     * Direction of the running fade: true ends at volume 1, false at volume 0.
     */
    private boolean fadingIn;
    /**
     * Position along the fade curve, from 0 to 1; each tick adds fadeStep.
     */
    private float fadeProgress;
    private static AudioAttributes audioAttributes;
    private int state = IDLE;
    private boolean seekPending = false;
    /**
     * Current volume, from 0 to 1; startFade also uses it to find where a fade should start on the
     * curve.
     */
    private float volume = getMaxVolume();
    private Handler handler;
    private int duration;
    /**
     * Wall-clock time of the last start or seek; getPosition measures elapsed playback from it.
     */
    private long startTime;
    private float fadeStep = 0.05f;
    /**
     * 1 / 0.05 gives 20 steps, so each tick is 1543 / 20, truncated to 77 ms, and a full fade
     * takes about 1.5 s.
     */
    private long fadeInterval = (long) (1543 / (1 / fadeStep));
    private Runnable tickRunnable;
    /**
     * Last known position in ms: exact when paused, completed or seeked, and the base for the
     * estimate while started.
     */
    private int position;
    private MediaPlayer mediaPlayer;

    public static float getMaxVolume() {
        return 1;
    }

    // Inverse of cosineIn: the fade progress at which the fade-in reaches the given volume
    private static float curveIn(float n) {
        // Solves cosineIn for p, so the volume must be between 0 and 1 or acos returns NaN; for
        // example 0.5 gives 0.5, 0 gives 0 and 1 gives 1.
        return (float) (1 - Math.acos((1.0 * n - 0.5) * 2.0) * (1 / Math.PI));
    }

    // Inverse of cosineOut: the fade progress at which the fade-out reaches the given volume
    private static float curveOut(float n) {
        return (float) (Math.acos((1.0 * n - 0.5) * 2.0) * (1 / Math.PI));
    }

    private static float cosineIn(float p) {
        return (float) (0.5 + Math.cos(Math.PI * (1 - p)) * 0.5);
    }

    private static float cosineOut(float p) {
        return (float) (0.5 + Math.cos(Math.PI * p) * 0.5);
    }

    @TargetApi(21)
    public static AudioAttributes getAudioAttributes() {
        // Built once, then shared by every instance because the field is static.
        if (MediaPlayerPlayback.audioAttributes == null) {
            MediaPlayerPlayback.audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
        }
        return MediaPlayerPlayback.audioAttributes;
    }

    public MediaPlayerPlayback(Context context) {
        this.handler = new Handler();
        this.duration = 0;
        this.tickRunnable = new TickRunnable(this);
        this.position = 0;
        this.startTime = 0;

        this.mediaPlayer = new MediaPlayer();
        // Only API 21 and later have setAudioAttributes, so older systems get the music stream
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mediaPlayer.setAudioAttributes(getAudioAttributes());
        } else {
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        this.mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
    }

    private void applyVolume() {
        // A released MediaPlayer must not be called.
        if (state == END) return;
        mediaPlayer.setVolume(volume, volume);
    }

    // Reports an internal failure with the app's own error code 777
    private void handleFailure() {
        // Both what and extra get the same code.
        boolean handled = onError(this.mediaPlayer, 777, 777);
        if (!handled) {
            // If the listener does not handle the error, it is reported as a completion instead.
            onCompletion(this.mediaPlayer);
        }
    }

    private boolean beginPrepare() {
        if (state == END) return false;

        state = INITIALIZED;
        position = 0;
        return true;
    }

    final void onFadeTick() {
        // Clears any pending tick so that only one tick is ever queued at a time.
        handler.removeCallbacks(tickRunnable);

        if (state == END) return;

        fadeProgress += fadeStep;
        // Below 1 the next tick is posted and the volume follows the curve; for example, going
        // from 0 to 0.05 gives cosineIn(0.05) ≈ 0.006. At 1 or more the volume snaps to its end
        // value and no further tick is posted.
        if (fadeProgress < 1f) {
            handler.postDelayed(tickRunnable, fadeInterval);
            float progress2;
            if (fadingIn) {
                progress2 = cosineIn(fadeProgress);
            } else {
                progress2 = cosineOut(fadeProgress);
            }
            volume = progress2;
        } else {
            if (fadingIn) {
                volume = 1;
            } else {
                volume = 0;
            }
        }

        applyVolume();
    }

    @Override
    public void seekTo(int position) {
        if (state != STARTED && state != PAUSED && state != COMPLETED) return;

        try {
            // A seek past the end while playing pauses, parks the player at the end and reports
            // completion at once.
            if (state == STARTED && position >= getDuration()) {
                int duration = getDuration();

                pause();

                mediaPlayer.seekTo(duration);

                seekPending = true;

                onCompletion(mediaPlayer);
            } else {
                mediaPlayer.seekTo(position);
                startTime = System.currentTimeMillis();
                this.position = position;
                seekPending = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            handleFailure();
        }
    }

    @Override
    public boolean isActive() {
        // The states are distinct bits, so one AND tests all three at once.
        return (state & (STARTED | PAUSED | COMPLETED)) != 0;
    }

    @Override
    public void pause() {
        if (state != STARTED) return;

        try {
            // Read before the state changes, because getPosition only estimates elapsed time while
            // STARTED.
            int currentPosition = getPosition();
            state = PAUSED;
            position = currentPosition;
            mediaPlayer.pause();
            state = PAUSED;
        } catch (Throwable e) {
            e.printStackTrace();
            handleFailure();
        }
    }

    @Override
    public void play() {
        if (state != PAUSED && state != COMPLETED) return;

        try {
            // Puts the player at the tracked position before starting; a failed seek is only
            // logged, and start still goes ahead.
            mediaPlayer.seekTo(getPosition());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            mediaPlayer.start();
            state = STARTED;
            startTime = System.currentTimeMillis();
        } catch (Throwable e) {
            e.printStackTrace();
            handleFailure();
        }
    }

    @Override
    public void release() {
        if (state == END) return;

        try {
            state = IDLE;
            position = 0;
            // END makes applyVolume, onFadeTick, beginPrepare and the state-checked methods return
            // without using the player.
            state = END;
            mediaPlayer.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        if ((state != ERROR)
                && (state != INITIALIZED)
                && (state != STARTED)
                && (state != PAUSED)
                && (state != COMPLETED)
                ) return;

        try {
            // Back to IDLE, the only state in which setAudioSessionId works; setDataSource can
            // also be called again.
            state = IDLE;
            position = 0;
            mediaPlayer.reset();
        } catch (Throwable e) {
            e.printStackTrace();
            handleFailure();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // An ERROR state is kept, so a completion that follows an unhandled failure does not look
        // like a normal end.
        if (state != ERROR) {
            state = COMPLETED;
        }
        // Makes getPosition report the end of the track.
        position = duration;
        completionListener.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = ERROR;
        // Position and duration are cleared, so getPosition and getDuration return 0 until the
        // next prepare.
        position = duration = 0;
        return errorListener.onError(this, what, extra);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A prepared track counts as paused at 0, which lets play() start it.
        state = PAUSED;
        position = 0;
        duration = mp.getDuration();
        preparedListener.onPrepared(this);
    }

    @Override
    public void setDataSource(String path) {
        // Sets INITIALIZED first; onPrepared later moves it to PAUSED.
        if (!beginPrepare()) return;

        try {
            mediaPlayer.setDataSource(path);
            // Returns at once; the result arrives through onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            e.printStackTrace();
            handleFailure();
        }
    }

    @Override
    public int getPosition() {
        if (state != STARTED) return position;

        int pos = (int) (System.currentTimeMillis() - startTime) + position;
        // Elapsed time plus the base, capped at duration; for example, a base of 1000 ms and 2500
        // ms since the start gives 3500.
        return (pos < duration) ? pos : duration;
    }

    @Override
    public void setVolume(float volume) {
        // A volume set by hand stops any fade in progress.
        handler.removeCallbacks(tickRunnable);
        this.volume = volume;
        applyVolume();
    }

    private void startFade(boolean fadingIn, float volume) {
        this.fadingIn = fadingIn;
        // Sets the start volume and cancels the previous fade first.
        setVolume(volume);
        // Starts the curve at the point that matches the current volume; for example, 0.5 gives
        // 0.5, which leaves 10 ticks.
        fadeProgress = fadingIn ? curveIn(this.volume) : curveOut(this.volume);
        handler.postDelayed(tickRunnable, fadeInterval);
    }

    @Override
    public void setAudioSessionId(int sessionId) {
        if (state != IDLE) return;

        try {
            mediaPlayer.setAudioSessionId(sessionId);
        } catch (Throwable e) {
            e.printStackTrace();
            handleFailure();
        }
    }

    @Override
    public void fadeIn(final float newVolume) {
        // A value below -0.1 means the fade starts from the current volume.
        startFade(true, newVolume < -0.1f ? this.volume : newVolume);
    }

    @Override
    public int getDuration() {
        // 0 until onPrepared, and again after an error.
        return duration;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

}
