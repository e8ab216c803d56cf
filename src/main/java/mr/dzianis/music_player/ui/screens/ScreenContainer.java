/*
 * Full-size FrameLayout that holds one screen and slides it vertically. offset is the wanted top
 * edge; applyOffset shifts the view by its difference from the current top, and onLayout reapplies
 * it so a relayout keeps the position. slideTo and slideToAnimated share one ValueAnimator whose
 * OffsetUpdater writes offset each frame and whose AnimationEndListener calls runOnDone, which
 * posts the stored callback.
 */
package mr.dzianis.music_player.ui.screens;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import mr.dzianis.music_player.util.ThemeTint;
import mr.dzianis.music_player.util.ViewHelpers;

public class ScreenContainer extends FrameLayout{

	private ValueAnimator animator;
	int offset;
	private Runnable onDone;
	private View contentView;

	public ScreenContainer(Context context){
		super(context);
		setBackgroundColor(ThemeTint.getResolvedAttr(7));
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Stays hidden until show has placed it.
		setVisibility(View.GONE);
		setWillNotDraw(true);
		// Being clickable makes the container take touches instead of passing them to views
		// beneath.
		setClickable(true);
		setupAnimator();
	}

	final void applyOffset(){
		// offsetTopAndBottom moves by a delta, so subtracting getTop turns offset into an absolute
		// top: top 0 with offset -800 moves the view by -800.
		ViewCompat.offsetTopAndBottom(this, offset - getTop());
		ViewHelpers.postInvalidateCompat(contentView);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		applyOffset();
	}

	private void setupAnimator(){
		animator = new ValueAnimator();
		animator.addUpdateListener(new OffsetUpdater(this));
		animator.addListener(new AnimationEndListener(this));
	}

	final void runOnDone(){
		if(onDone != null){
			// Posted with a 1 ms delay, so the callback runs after the animator's end callback has
			// returned.
			postDelayed(onDone, 1);
		}
	}

	public void show(View contentView, int offset){
		// ScreenStack passes the host here; it is invalidated on each offset change.
		this.contentView = contentView;
		this.offset = offset;
		applyOffset();
		setVisibility(View.VISIBLE);
	}

	public void slideTo(Runnable onDone, int to){
		this.onDone = onDone;
		animator.setIntValues(getTop(), to);
		animator.setDuration(333);
		animator.start();
	}

	public void slideToAnimated(Runnable onDone, int to, boolean animated){
		this.onDone = onDone;
		if(animated){
			animator.setIntValues(getTop(), to);
			// Duration shrinks with the distance already covered: top 0 and to -800 give 333 ms,
			// top -400 gives 333 * 0.5 = 166 ms after the cast.
			animator.setDuration((long)(333 * (1 - Math.abs((float)getTop() / to))));
			animator.start();
		}else{
			// Without animation the container jumps straight to the target and still runs onDone.
			offset = to;
			applyOffset();
			runOnDone();
		}
	}
}
