package mr.dzianis.music_player;

class CountdownRunnable
    implements Runnable
{

    final EqualizerController timer;

    CountdownRunnable(EqualizerController rb)
    {
        timer = rb;
    }

    @Override
    public void run()
    {
        // Post-decrement compares the old value: a count of 2 yields true, true, then false.
        timer.apply(timer.retryState-- > 0, true);
    }
}
