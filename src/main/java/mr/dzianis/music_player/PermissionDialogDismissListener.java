/*
 * Requests the given permissions with code 10 when the explanation dialog is dismissed, so the
 * system prompt appears only after the message has been closed.
 */
package mr.dzianis.music_player;

import androidx.appcompat.app.AppCompatActivity;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

final class PermissionDialogDismissListener implements DialogBuilder.OnDismissListener {
    final AppCompatActivity activity;
    final String[] permissions;

    PermissionDialogDismissListener(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onDismiss() {
        activity.requestPermissions(permissions, 10);
    }
}
