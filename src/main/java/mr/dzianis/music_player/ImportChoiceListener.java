/*
 * Receives the checked flags from the playlist-import multi-choice dialog. If
 * MusicDatabase.checkExisting reports a clash, it shows a second dialog whose Replace and Create
 * new buttons call runImport with the same flags, passing true or false for replacing. Otherwise
 * it imports at once with false. ReplaceClick and CreateNewClick read this listener's fields
 * through their owner reference.
 */
package mr.dzianis.music_player;

import android.app.Activity;

import java.util.List;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;
import mr.dzianis.music_player.ui.dialogs.Dialogs;

class ImportChoiceListener implements DialogBuilder.OnMultiChoiceListener {
    final MusicDatabase owner;
    final List items;
    final Activity activity;
    final Runnable done;
    ImportChoiceListener(MusicDatabase musicDatabase, List list, Activity activity, Runnable runnable) {
        this.owner = musicDatabase;
        this.items = list;
        this.activity = activity;
        this.done = runnable;
    }

    @Override
    public void onSelected(boolean[] checked) {
        if (MusicDatabase.checkExisting(this.owner, this.items, checked)) {
            Dialogs.create(this.activity)
                  .setMessage(R.string.import_playlists_replace_or_create)
                  .setPositiveButton(R.string.dlg_replace, new ReplaceClick(this, checked))
                  .setNeutralButton(R.string.dlg_create_new, new CreateNewClick(this, checked))
                  .showSized();
            return;
        }
        MusicDatabase.runImport(this.owner, this.items, checked, false, this.done);
    }
}
