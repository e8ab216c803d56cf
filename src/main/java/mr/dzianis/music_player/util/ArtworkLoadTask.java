/*
 * Decodes a cover image from a URI at the editor's cover size, then posts the result, even a null
 * one, through UiHelper.post to a BitmapApplyTask.
 */
package mr.dzianis.music_player.util;

import android.graphics.Bitmap;
import android.net.Uri;

class ArtworkLoadTask implements Runnable {
    final TagEditor owner;
    final Uri uri;

    ArtworkLoadTask(TagEditor p, Uri u) {
        owner = p;
        uri = u;
    }

    @Override
    public void run() {
        Logger.log("buri: " + uri);
        Bitmap bitmap = AlbumArtUtils.decodeBitmap(uri, owner.getCoverSize());
        // A failed decode is logged but does not stop the post, so the editor still gets its
        // callback.
        if (bitmap == null) {
            Logger.log("b null, uri: " + uri);
            Logger.logException(new RuntimeException("unsupported bitmap uri"));
        }

        UiHelper.post(new BitmapApplyTask(this, bitmap));
    }
}
