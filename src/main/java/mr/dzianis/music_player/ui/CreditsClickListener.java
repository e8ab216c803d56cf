/*
 * Shows the credits dialog on click, with the credits label as title, the credits string rendered
 * from HTML as message, and a close button.
 */
package mr.dzianis.music_player.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.dialogs.Dialogs;

public final class CreditsClickListener implements View.OnClickListener {
    final Context context;

    public CreditsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Dialogs.create(this.context).setTitle(R.string.credits_button).setMessageHtml(Html.fromHtml(this.context.getString(R.string.credits)), true).setNeutralButton(R.string.dlg_close).show();
    }
}
