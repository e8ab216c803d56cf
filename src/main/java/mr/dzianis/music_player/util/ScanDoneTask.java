/*
 * Calls the editor's finishSave once the media scan of the saved file completes.
 */
package mr.dzianis.music_player.util;

class ScanDoneTask implements Runnable {
    final ScanCompletionListener parent;

    ScanDoneTask(ScanCompletionListener p) {
        parent = p;
    }

    @Override
    public void run() {
        parent.owner.finishSave();
    }
}
