/*
 * Forwards the dismissal of a DialogBuilder dialog to the main activity's onDialogDismissed.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

class RefocusDismissListener implements DialogBuilder.OnDismissListener {
    final ActivityMain activity;

    RefocusDismissListener(ActivityMain mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onDismiss() {
        activity.onDialogDismissed();

    }
}
