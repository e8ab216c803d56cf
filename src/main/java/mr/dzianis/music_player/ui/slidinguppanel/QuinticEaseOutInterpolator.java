/*
 * Quintic ease-out, 1 + (x − 1)^5: fast at first, then slowing; 0.5 gives 0.96875, and 0 and 1
 * stay fixed.
 */
package mr.dzianis.music_player.ui.slidinguppanel;

import android.view.animation.Interpolator;

final class QuinticEaseOutInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input){
            float t = input - 1;
            return t * t * t * t * t + 1;
        }
    }
