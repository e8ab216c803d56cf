/*
 * Runs after a burst of headset presses ends and acts on the press count that MediaSessionCallback
 * collected.
 */
package mr.dzianis.music_player;

class MediaButtonClickRunnable
    implements Runnable
{

    final MediaSessionCallback sessionCallback;

    MediaButtonClickRunnable(MediaSessionCallback sessionCallback)
    {
        this.sessionCallback = sessionCallback;
    }

    @Override
    public void run()
    {
        int i = sessionCallback.clickCount;
        // Zeroed before acting, so the next burst counts from one.
        sessionCallback.clickCount = 0;
        // one click toggles playback, two skip forward, three skip back
        switch (i % 3)
        {
        default:
            return;

        // Counts wrap modulo 3: four presses give 1 and toggle playback, six give 0 and skip back.
        case 0:
            sessionCallback.musicService.previous();
            return;

        case 1:
            sessionCallback.musicService.togglePlayback();
            return;

        case 2:
            sessionCallback.musicService.next();
            break;
        }
    }
}
