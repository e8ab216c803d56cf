/*
 * Posts App.pendingTask through App.post once the App's ready flag is set; before that, a run does
 * nothing.
 */
package mr.dzianis.music_player;

class AppRunnable implements Runnable {
    final App app;

    AppRunnable(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        if (this.app.ready) {
            App.post(App.pendingTask);
        }
    }
}
