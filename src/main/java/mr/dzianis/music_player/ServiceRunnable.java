/*
 * Wraps ServiceMusic.onScheduledTask as a Runnable so it can be posted or scheduled; it does
 * nothing else.
 */
package mr.dzianis.music_player;

class ServiceRunnable
    implements Runnable
{

    final ServiceMusic musicService;

    ServiceRunnable(ServiceMusic musicService)
    {
        this.musicService = musicService;
    }

    @Override
    public void run()
    {
        musicService.onScheduledTask();
    }
}
