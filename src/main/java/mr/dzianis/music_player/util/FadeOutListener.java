/*
 * Hides the volume overlay's container once its fade-out animation ends, using GONE so the hidden
 * container also gives up its layout space.
 */
package mr.dzianis.music_player.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutListener extends AnimatorListenerAdapter {
    final VolumeTouchListener parent;

    FadeOutListener(VolumeTouchListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        parent.volumeOverlay.container.setVisibility(View.GONE);
    }
}
