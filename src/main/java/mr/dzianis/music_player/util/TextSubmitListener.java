/*
 * Validates the trimmed text of an edit field when a dialog view is clicked.
 */
package mr.dzianis.music_player.util;

import android.view.View;
import android.widget.EditText;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

final class TextSubmitListener implements DialogBuilder.OnViewClickListener {
    final EditText editText;
    final TextEditDialogs.StringValidator callback;

    TextSubmitListener(EditText editText, TextEditDialogs.StringValidator callback) {
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public boolean onClick(View v) {
        String text = ViewHelpers.getTextOrEmpty(editText).trim();
        // Empty or blank text returns true without calling the validator; any other text returns
        // the validator's result.
        if (!text.isEmpty()) {
            return callback.validate(text);
        }
        return true;
    }
}
