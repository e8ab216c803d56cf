/*
 * Carries a measured height so that ActivityLayoutListener can report it to the activity later,
 * from a posted message, rather than during layout.
 */
package mr.dzianis.music_player;

class DelayedLayoutRunnable implements Runnable {

    DelayedLayoutRunnable(ActivityLayoutListener listener, int height) {
        this.listener = listener;
        this.height = height;
    }

    @Override
    public void run() {
        listener.activity.onLayoutHeightChanged(this.height);
    }

    final ActivityLayoutListener listener;
    final int height;

}
