/*
 * Runs on the UI thread after the scan and replaces the progress toast with Done or Error. On
 * success it calls ActivityMain.onRingtoneSet, so the listener's activity must be an ActivityMain.
 */
package mr.dzianis.music_player.util;

import mr.dzianis.music_player.ActivityMain;

class ShowScanResultTask implements Runnable {

    final RingtoneScanListener listener;
    final String message;
    final boolean success;

    ShowScanResultTask(RingtoneScanListener listener, String message, boolean success) {
        this.listener = listener;
        this.message = message;
        this.success = success;
    }

    @Override
    public void run() {
        UiHelper.dismissToast();
        UiHelper.showShortToast(message);
        if (success) {
            ((ActivityMain) listener.activity).onRingtoneSet();
        }
    }
}
