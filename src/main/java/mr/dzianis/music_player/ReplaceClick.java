/*
 * Handles the replace button of the import prompt by calling MusicDatabase.runImport with the
 * listener's database, items and done callback and the user's checked flags, passing true where
 * CreateNewClick passes false.
 */
package mr.dzianis.music_player;

import android.view.View;

class ReplaceClick implements View.OnClickListener {
    final ImportChoiceListener owner;
    final boolean[] checked;

    ReplaceClick(ImportChoiceListener importChoiceListener, boolean[] checked) {
        this.owner = importChoiceListener;
        this.checked = checked;
    }

    @Override
    public void onClick(View v) {
        MusicDatabase.runImport(this.owner.owner, this.owner.items, this.checked, true, this.owner.done);
    }
}
