/*
 * Calls ServiceMusic.poll on the service handler until it succeeds or the time window from
 * pollStartTime ends.
 */
package mr.dzianis.music_player;

class PollRunnable
    implements Runnable
{

    final ServiceMusic musicService;

    PollRunnable(ServiceMusic musicService)
    {
        this.musicService = musicService;
    }

    @Override
    public void run()
    {
        // retry every 99 ms, for at most 3333 ms after the start time
        if (System.currentTimeMillis() - musicService.pollStartTime <= 3333L)
        {
            // Removes any queued copy, so only one retry is ever pending.
            musicService.handler.removeCallbacks(this);
            if (!musicService.poll())
            {
                musicService.handler.postDelayed(this, 99L);
                return;
            }
        }
    }
}
