/*
 * Handles the confirm click for an integer edit field and passes the parsed number on only when it
 * differs from the starting value.
 */
package mr.dzianis.music_player.util;

import android.view.View;
import android.widget.EditText;

final class IntEditClickListener implements View.OnClickListener {
    final EditText editText;
    final long originalValue;
    final TextEditDialogs.IntCallback listener;

    IntEditClickListener(EditText editText, long originalValue, TextEditDialogs.IntCallback listener) {
        this.editText = editText;
        this.originalValue = originalValue;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so " 42 " parses as 42; empty text is taken as 0, so clearing the field sends 0
        // when the original was not 0.
        String value = ViewHelpers.getTextOrEmpty(editText).trim();
        int newValue = 0;
        if (!value.isEmpty()) {
            try {
                // Text that cannot be parsed, including numbers outside the int range, ends the
                // click without calling the listener.
                newValue = Integer.parseInt(value);
            } catch (Exception exc) {
                //ignore
                return;
            }
        }
        // An int is compared with the long original, so an original outside int range always
        // counts as changed.
        if (newValue != originalValue) {
            listener.accept(newValue);
        }
    }
}
