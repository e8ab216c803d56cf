/*
 * When the dialog is dismissed, clears ActivityMain.activeDialog so the activity no longer holds
 * the closed dialog as its current one.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

class DialogDismissListener
    implements DialogBuilder.OnDismissListener
{

    final ActivityMain activity;

    DialogDismissListener(ActivityMain activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        activity.activeDialog = null;
    }
}
