/*
 * Drives the player panel's look as it slides between collapsed (offset 0) and expanded (offset
 * 1). It cross-fades the collapsed and expanded headers, shifts the sliding view, adjusts the
 * title's line count and the lyrics visibility, and tells the activity whether the panel counts as
 * expanded. On the first slide past 0.75 after each collapse, the pop-in and fade-in views animate
 * in; onPanelStateChanged resets them to hidden on collapse and rearms firstSlide. prepareViews
 * must run, through an offset below -2, before normal offsets arrive, because those offsets write
 * to the views it looks up.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import mr.dzianis.music_player.ui.slidinguppanel.SlidingUpPanelLayout;
import mr.dzianis.music_player.util.UiHelper;

class PanelSlideHandler implements SlidingUpPanelLayout.PanelSlideListener {

    private View expandedTop, lyricsView;
    final ActivityMain activity;
    final boolean startExpanded, compactLyrics;
    /**
     * Stays true until the opening animation has run; it is set back to true only when the panel
     * reaches COLLAPSED.
     */
    private boolean firstSlide;
    private OvershootInterpolator interpolator;

    PanelSlideHandler(ActivityMain activity, boolean startExpanded, boolean compactLyrics) {
        this.activity = activity;
        this.startExpanded = startExpanded;
        this.compactLyrics = compactLyrics;
        firstSlide = true;
        interpolator = new OvershootInterpolator(4);
    }

    private void prepareViews() {
        expandedTop = activity.findViewById(R.id.top_expanded);
        lyricsView = activity.findViewById(R.id.sv_lyrics);

        // When the panel starts expanded, the animated views are put straight into their end state
        // and firstSlide is cleared, so the opening animation does not replay.
        if (startExpanded) {
            firstSlide = false;

            activity.popInView.setAlpha(1.f);
            activity.popInView.setScaleX(1.f);
            activity.popInView.setScaleY(1.f);

            activity.fadeInView.setAlpha(1.f);
            activity.secondFadeInView.setAlpha(1.f);
        }
    }

    @Override
    public void onPanelSlide(View view, float offset) {
        // offsets below -2 only signal that the views should be looked up
        if (offset < -2) {
            prepareViews();
            return;
        }

        float normalizedSlideOffset;

        if (firstSlide && offset > 0.75f) {
            firstSlide = false;
            // Controls hidden before the panel closed show again on opening.
            activity.controlsPanel.removeCallbacks(activity.hideControlsRunnable);
            activity.setControlsVisible(true);

            // An overshoot tension of 4 makes the scale-in bounce past full size before it
            // settles.
            activity.popInView.animate()
                    .alpha(1.f).scaleY(1).scaleX(1)
                    .setInterpolator(interpolator).setDuration(444);

            activity.fadeInView.animate()
                    .alpha(1.f)
                    .setDuration(777).setStartDelay(111);
            activity.secondFadeInView.animate()
                    .alpha(1.f)
                    .setDuration(777).setStartDelay(111);
        }

        if (offset > .55f) {
            // The expanded header fades in over offsets 0.55 to 1; for example, offset 0.775 gives
            // (0.775 - 0.55) / 0.45 = 0.5 alpha.
            normalizedSlideOffset = (offset - .55f) / .45f;

            if (normalizedSlideOffset > 1) {
                normalizedSlideOffset = 1;
            }

            if (normalizedSlideOffset < 0) {
                normalizedSlideOffset = 0;
            }
            expandedTop.setVisibility(View.VISIBLE);
            expandedTop.setAlpha(normalizedSlideOffset);
        } else {
            normalizedSlideOffset = 1;
            expandedTop.setVisibility(View.GONE);
            expandedTop.setAlpha(0);
        }

        if (offset < .45f) {
            // The collapsed view fades out over offsets 0 to 0.45, so offset 0.225 gives alpha
            // 0.5; between 0.45 and 0.55 both headers are hidden.
            normalizedSlideOffset = (.45f - offset) / .45f;

            if (normalizedSlideOffset > 1) {
                normalizedSlideOffset = 1;
            }

            if (normalizedSlideOffset < 0) {
                normalizedSlideOffset = 0;
            }
            activity.collapsedView.setVisibility(View.VISIBLE);
            activity.collapsedView.setAlpha(normalizedSlideOffset);
        } else {
            activity.collapsedView.setVisibility(View.GONE);
            activity.collapsedView.setAlpha(0);
        }

        // The translation grows linearly with offset, reaching the full slideShiftX and
        // slideShiftY at 1.
        activity.slidingView.setTranslationX(activity.slideShiftX * offset);
        activity.slidingView.setTranslationY(activity.slideShiftY * offset);

        if (!compactLyrics) {
            // The title is capped at two lines only near the collapsed state, at offsets up to
            // 0.1.
            activity.titleView.setMaxLines(offset > 0.1f ? Integer.MAX_VALUE : 2);
            activity.titleView.requestLayout();
        }

        if (activity.lyricsEnabled) {
            lyricsView.setVisibility(offset > 0.1f && activity.hasLyrics() ? View.VISIBLE : View.GONE);
        }

        // The midpoint 0.5 is the threshold for the expanded flag.
        activity.setPanelExpanded(offset > .5f);
    }

    @Override
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState oldState,
                                    SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            activity.popInView.setAlpha(0.f);

            activity.popInView.setScaleY(0.f);
            activity.popInView.setScaleX(0.f);

            activity.fadeInView.setAlpha(0.f);
            activity.secondFadeInView.setAlpha(0.f);

            firstSlide = true;
        }

        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            activity.showHint(2, R.string.info_volume_sliding, false);
        }

        if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            // Any drag of the panel hides the soft keyboard.
            UiHelper.hideKeyboard(activity);
        }
    }
}
