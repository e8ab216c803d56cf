package mr.dzianis.music_player.ui;

import android.content.DialogInterface;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

/**
 * Runs the show callback from onShow, so it fires each time the dialog is displayed.
 */
class DialogShowListener implements DialogInterface.OnShowListener {
    final DDialog dialog;
    final DialogBuilder.OnShowListener callback;

    DialogShowListener(DDialog dialog, DialogBuilder.OnShowListener callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        callback.onShow();
    }
}
