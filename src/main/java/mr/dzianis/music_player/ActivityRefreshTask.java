/*
 * Runnable that, when run, calls refresh() on the ActivityMain it was built with, and does nothing
 * else.
 */
package mr.dzianis.music_player;

class ActivityRefreshTask implements Runnable {
    final ActivityMain activity;

    ActivityRefreshTask(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refresh();
    }
}
