package mr.dzianis.music_player.util;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.dialogs.Dialogs;

/**
 * Dialogs with one input field. The soft keyboard opens when the dialog is shown.
 */
public class TextEditDialogs {

    public interface IntCallback {
        void accept(int value);
    }

    public interface StringValidator {
        /** Returns true to accept the text and close the dialog. */
        boolean validate(String text);
    }

    /**
     * Number input starting at value. The callback gets the entered number when it differs from
     * value (see IntEditClickListener).
     */
    public static void showLongEditDialog(Activity activity, int titleRes, int hintRes, long value, IntCallback callback) {
        EditText editText = createEditText(activity, hintRes, String.valueOf(value));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        Dialogs.create(activity)
                .setTitle(titleRes)
                .setViewDismissible(editText, true)
                .setPositiveButton(R.string.dlg_apply, new IntEditClickListener(editText, value, callback))
                .setNeutralButton(R.string.dlg_cancel)
                .setOnShowListener(new KeyboardOnShowListener(activity, editText))
                .show();
    }

    /**
     * Text input starting at text. The dialog stays open while the validator rejects the trimmed
     * input; blank input just closes it (see TextSubmitListener).
     */
    public static void showTextEditDialog(Activity activity, int titleRes, int hintRes, String text, StringValidator validator) {
        EditText editText = createEditText(activity, hintRes, text);
        Dialogs.create(activity)
                .setTitle(titleRes)
                .setViewDismissible(editText, true)
                .setCustomButton(R.string.dlg_apply, new TextSubmitListener(editText, validator))
                .setNeutralButton(R.string.dlg_cancel)
                .setOnShowListener(new KeyboardOnShowListener(activity, editText))
                .show();
    }

    private static EditText createEditText(Activity activity, int hintRes, String text) {
        EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setHint(hintRes);
        editText.setText(text);
        editText.setSelection(editText.length());
        return editText;
    }
}
