/*
 * Calls the tag editor's cleanUp each time the dialog it is registered on reports a dismissal.
 */
package mr.dzianis.music_player.util;

import mr.dzianis.music_player.ui.dialogs.DialogBuilder;

class EditorDismissListener implements DialogBuilder.OnDismissListener {
    final TagEditor parent;

    EditorDismissListener(TagEditor p) {
        this.parent = p;
    }

    @Override
    public void onDismiss() {
        parent.cleanUp();
    }
}
