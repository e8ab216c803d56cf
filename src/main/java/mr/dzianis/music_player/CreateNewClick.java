/*
 * Handles the create-new button of the import prompt by calling MusicDatabase.runImport with the
 * listener's database, items and done callback and the user's checked flags, passing false where
 * ReplaceClick passes true.
 */
package mr.dzianis.music_player;

import android.view.View;

class CreateNewClick implements View.OnClickListener {
    final ImportChoiceListener owner;
    final boolean[] checked;

    CreateNewClick(ImportChoiceListener importChoiceListener, boolean[] checked) {
        this.owner = importChoiceListener;
        this.checked = checked;
    }

    @Override
    public void onClick(View v) {
        MusicDatabase.runImport(this.owner.owner, this.owner.items, this.checked, false, this.owner.done);
    }
}
