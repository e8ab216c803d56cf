/*
 * Shuts the app down when it is initialized and activeCount is below 1; otherwise it marks a
 * shutdown as pending.
 */
package mr.dzianis.music_player;

final class AppStartupRunnable implements Runnable {
    @Override
    public void run() {
        if (App.initialized) {
            if(App.activeCount < 1) App.shutdown();
        } else App.shutdownPending = true;
    }
}
