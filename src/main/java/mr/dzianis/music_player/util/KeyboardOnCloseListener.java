package mr.dzianis.music_player.util;

import android.app.Activity;
import android.widget.EditText;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

/**
 * Dialog close listener that shows the soft keyboard for editText again.
 */
final class KeyboardOnCloseListener implements DialogBuilder.OnCloseListener {
    final Activity activity;
    final EditText editText;

    KeyboardOnCloseListener(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClose() {
        UiHelper.showKeyboard(activity, editText);
    }
}
