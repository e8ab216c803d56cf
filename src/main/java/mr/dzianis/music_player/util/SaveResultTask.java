/*
 * Closes the tag editor dialog after a save and, only for status 1 with a nonzero resultCode,
 * shows an error toast.
 */
package mr.dzianis.music_player.util;

class SaveResultTask implements Runnable {
    final SaveTagsTask parent;
    final TagEditor.SaveResult result;

    SaveResultTask(SaveTagsTask p, TagEditor.SaveResult r) {
        parent = p;
        result = r;
    }

    @Override
    public void run() {
        parent.owner.dialog.dismiss();
        // resultCode is used as a string resource id, formatted with errorMessage.
        if (result.status == 1 && result.resultCode != 0)
            parent.owner.showToast(
                    parent.owner.appContext.getString(result.resultCode, result.errorMessage),
                    true
            );
    }
}
