/*
 * Calls apply on the equalizer, counting down its retryState on each run.
 */
package mr.dzianis.music_player;

class EqualizerRetryRunnable
    implements Runnable
{

    final EqualizerController equalizer;

    EqualizerRetryRunnable(EqualizerController equalizer)
    {
        this.equalizer = equalizer;
    }

    @Override
    public void run()
    {
        // With retryState 1, this run passes true and leaves 0; the next run passes false.
        equalizer.apply(equalizer.retryState-- > 0, true);
    }
}
