/*
 * Lets any view start a panel drag except a DSlider.
 */
package mr.dzianis.music_player.ui.slidinguppanel;

import android.view.View;

import mr.dzianis.music_player.ui.DSlider;

public class PanelDragFilter {
    public boolean canDrag(View view) {
        return (view instanceof DSlider) == false;
    }
}
