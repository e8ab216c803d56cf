/*
 * Runs on the UI thread after SetRingtoneTask fails, replacing the progress toast with an I/O
 * error toast.
 */
package mr.dzianis.music_player.util;

class ReportIoErrorTask implements Runnable {

    final SetRingtoneTask task;

    ReportIoErrorTask(SetRingtoneTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        UiHelper.dismissToast();
        UiHelper.showShortToast("Error: I/O");
    }
}
