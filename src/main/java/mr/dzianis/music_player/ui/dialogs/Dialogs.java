package mr.dzianis.music_player.ui.dialogs;

import android.content.Context;
import android.view.View;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.DDialog;

public class Dialogs{
	/**
	 * Every call builds a new DDialog, and nothing is shared between calls.
	 */
	public static DialogBuilder create(Context context){
		return new DDialog(context);
	}

	/**
	 * Resolves the string resource first, then delegates to the text overload.
	 */
	public static DialogBuilder showMessage(Context c, int stringId, View.OnClickListener onPositive){
		return showMessage(c, c.getString(stringId), onPositive);
	}
	
	/**
	 * The message is centred before the positive button is set, and the dialog is shown at
	 * once.
	 */
	public static DialogBuilder showMessage(Context c, String text, View.OnClickListener onPositive){
		return create(c)
			.setMessage(text)
			.centerMessage()
			.setPositiveButton(R.string.dlg_gotit, onPositive)
			.showDialog();
	}
}
