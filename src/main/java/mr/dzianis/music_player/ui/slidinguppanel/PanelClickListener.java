package mr.dzianis.music_player.ui.slidinguppanel;

import android.view.View;

/**
 * Opens the panel when it is clicked while neither expanded nor anchored.
 */
class PanelClickListener implements View.OnClickListener {
    final SlidingUpPanelLayout panelLayout;

    PanelClickListener(SlidingUpPanelLayout panelLayout) {
        this.panelLayout = panelLayout;
    }

    /**
     * Click listener for the SlidingPanel view
     *
     * @param v The View that sent the onClick
     */
    @Override
    public void onClick(View v) {
        // Ignored while disabled or already expanded or anchored.
        if (!panelLayout.isEnabled() || !panelLayout.isTouchEnabled() || panelLayout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED || panelLayout.panelState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            return;
        }
        // An anchor below 1.0 is an intermediate stop, so the click opens to the anchor. Otherwise
        // the panel expands fully.
        if (panelLayout.anchorPoint < 1.0f) {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        } else {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }
}
