/*
 * Applies a sleep timer chosen in SleepTimerDialog to the activity's bound music service, shows
 * the dialog's message as a toast and reports an event.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.util.Logger;
import mr.dzianis.music_player.util.SleepTimerDialog;
import mr.dzianis.music_player.util.UiHelper;

class SleepTimerCallback implements SleepTimerDialog.SleepTimerListener {

    SleepTimerCallback(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onSleepTimerSet(long sleepEnd, int sleepAmount, String message) {
        // Nothing happens while the activity is closing or, below, when no service is bound; in
        // both cases no toast appears either.
        if (activity.isClosing()) {
            return;
        }

        ServiceMusic service = activity.musicService;
        if (service != null) {
            service.setSleepTimer(sleepEnd, sleepAmount);

            if (message != null) {
                UiHelper.showToast(message);
            }

            // A zero end time together with a zero amount skips the event.
            if (sleepEnd > 0 || sleepAmount > 0) {
                Logger.sendEvent("ZyVhGNSLTLYj5lrU0d1aYA==");
            }
        }
    }

    final ActivityMain activity;
}
