package mr.dzianis.music_player.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills its bounds with one colour. List rows put it behind their content and colour it when the
 * row is selected; 0 leaves it transparent.
 */
public class BackgroundView extends View {
    private int backColor;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackColor(int color) {
        if (backColor != color) {
            backColor = color;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backColor != 0) canvas.drawColor(backColor);
    }
}
