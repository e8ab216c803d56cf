/*
 * Maps media-session play, pause, stop, skip and seek requests onto ServiceMusic, with stop
 * treated as pause. Headset hook presses either toggle playback at once or, with multi-click on,
 * are counted and acted on by a MediaButtonClickRunnable after a quiet timeout.
 */
package mr.dzianis.music_player;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import mr.dzianis.music_player.util.AppPrefs;

class MediaSessionCallback extends MediaSessionCompat.Callback
{

    private Handler handler;
    /**
     * Presses in the current burst; MediaButtonClickRunnable reads this and resets it to zero when
     * it runs.
     */
    int clickCount;
    private Runnable clickRunnable;
    private final long doubleClickTimeout = 500L;
    final ServiceMusic musicService;

    MediaSessionCallback(ServiceMusic musicService)
    {
        this.musicService = musicService;
    }

    @Override
    public void onPause()
    {
        musicService.pause();
    }

    @Override
    public void onPlay()
    {
        musicService.play();
    }

    @Override
    public void onSkipToNext()
    {
        musicService.next();
    }

    @Override
    public void onSkipToPrevious()
    {
        musicService.previous();
    }

    @Override
    public void onStop()
    {
        musicService.pause();
    }

    @Override
    public boolean onMediaButtonEvent(Intent intent)
    {
        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction()))
        {
            KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            // headset hook pressed
            if (keyEvent != null && keyEvent.getAction() == 0 && keyEvent.getKeyCode() == 79)
            {
                if (!AppPrefs.isHeadsetMultiClick())
                {
                    if (handler != null)
                    {
                        // Drops any pending burst run so it cannot act after this direct toggle.
                        handler.removeCallbacks(clickRunnable);
                    }
                    musicService.togglePlayback();
                    return true;
                }
                if (handler == null)
                {
                    handler = new Handler();
                    clickRunnable = new MediaButtonClickRunnable(this);
                }
                clickCount = clickCount + 1;
                // Re-posting restarts the 500 ms wait: presses at 0 and 300 ms fire the runnable
                // at 800 ms with a count of two.
                handler.removeCallbacks(clickRunnable);
                handler.postDelayed(clickRunnable, doubleClickTimeout);
                return true;
            }
        }
        // Key releases, other keys and other actions get the default handling.
        return super.onMediaButtonEvent(intent);
    }

    @Override
    public void onSeekTo(long l)
    {
        musicService.seekTo((int)l);
    }
}
