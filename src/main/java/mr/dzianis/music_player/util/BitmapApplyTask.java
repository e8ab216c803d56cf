/*
 * Hands a decoded cover, which may be null, from an ArtworkLoadTask to the owning editor's
 * onCoverLoaded.
 */
package mr.dzianis.music_player.util;

import android.graphics.Bitmap;

class BitmapApplyTask implements Runnable {
    final ArtworkLoadTask task;
    final Bitmap bitmap;

    BitmapApplyTask(ArtworkLoadTask p, Bitmap b) {
        this.task = p;
        this.bitmap = b;
    }

    @Override
    public void run() {
        task.owner.onCoverLoaded(bitmap);
    }
}
