/*
 * Handles the tag editor's save click: with no free space it shows an error and stops, and
 * otherwise it saves at once unless a permission is requested first.
 */
package mr.dzianis.music_player.util;

import android.view.View;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

class FreeSpaceClickListener implements DialogBuilder.OnViewClickListener {
    final TagEditor parent;

    FreeSpaceClickListener(TagEditor parent) {
        this.parent = parent;
    }

    @Override
    public boolean onClick(View view) {
        // The message goes in as the argument of the blg_error string, and nothing is saved.
        if (parent.hasFreeSpace() == false) {
            parent.showToast(
                    parent.activity.getString(
                            R.string.blg_error, "Try to Free up space on your device"
                    ),
                    true
            );
            return false;
        }
        // The editor's activity must be an ActivityMain, or this cast throws; a true result skips
        // saving on this click.
        if (((ActivityMain) parent.activity).requestPermissionIfNeeded()) {
            return true;
        } else {
            parent.saveTags();
            return false;
        }
    }
}
