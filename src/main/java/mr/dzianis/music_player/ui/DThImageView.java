package mr.dzianis.music_player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail view for the art loaders. Each view has its own load id, which the loaders use to
 * match late results to the view. getImageBitmap is the loaded image on show, or null while the
 * placeholder is shown.
 */
public class DThImageView extends ImageView {
    private static int lastLoadId;
    private final int loadId = ++lastLoadId;
    private Bitmap imageBitmap;

    public DThImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLoadId() {
        return loadId;
    }

    /** The id a request was made with; the same as the load id. */
    public int getRequestId() {
        return loadId;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /** Shows the bitmap, fading it in over fadeMs; 0 shows it at once. */
    public void setImage(Bitmap bitmap, long fadeMs) {
        imageBitmap = bitmap;
        setBackgroundColor(0);
        setImageBitmap(bitmap);
        animate().cancel();
        if (fadeMs > 0) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(fadeMs);
        } else {
            setAlpha(1f);
        }
    }

    /** Same as setImage. */
    public void setBitmap(Bitmap bitmap, long fadeMs) {
        setImage(bitmap, fadeMs);
    }

    public void showPlaceholder(Bitmap placeholder, int backColor) {
        imageBitmap = null;
        animate().cancel();
        setAlpha(1f);
        setBackgroundColor(backColor);
        setImageBitmap(placeholder);
    }
}
