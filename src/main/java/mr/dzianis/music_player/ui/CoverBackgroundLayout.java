package mr.dzianis.music_player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The now-playing panel: draws the playing track's blurred cover behind its controls, and
 * cross-fades to the next one.
 */
public class CoverBackgroundLayout extends LinearLayout {
    private final CrossfadeHelper crossfade = new CrossfadeHelper(this, 400);

    public CoverBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setCover(Bitmap bitmap) {
        crossfade.setBitmap(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        crossfade.setSize(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        crossfade.draw(canvas);
    }
}
