/*
 * Opens the soft keyboard for the dialog's input field once the dialog appears, by passing the
 * activity and field it was built with to UiHelper.showKeyboard.
 */
package mr.dzianis.music_player.util;

import android.app.Activity;
import android.widget.EditText;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

/**
 * Dialog show listener that shows the soft keyboard for editText.
 */
final class KeyboardOnShowListener implements DialogBuilder.OnShowListener {
    final Activity activity;
    final EditText editText;

    KeyboardOnShowListener(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onShow() {
        UiHelper.showKeyboard(activity, editText);
    }
}
