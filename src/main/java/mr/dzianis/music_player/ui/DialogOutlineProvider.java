package mr.dzianis.music_player.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of the dialog window: its bounds with corners rounded by dialog.density (5 dp).
 */
class DialogOutlineProvider extends ViewOutlineProvider {
    final DDialog dialog;

    DialogOutlineProvider(DDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dialog.density);
    }
}
