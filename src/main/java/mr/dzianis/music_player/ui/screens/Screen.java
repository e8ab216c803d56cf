/*
 * Base for a screen that lives in its own ScreenContainer and is tracked by ScreenStack.
 * Subclasses inflate their layout into the container, close removes the screen through the stack
 * set by attach, and the empty hooks onShown, onHidden and consumesBack let subclasses react to
 * stack events.
 */
package mr.dzianis.music_player.ui.screens;

import android.view.LayoutInflater;
import android.view.View;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.R;

public class Screen{
	public ActivityMain activity;
	/**
	 * Null until ScreenStack.push calls attach, so close needs the screen to have been pushed
	 * first.
	 */
	protected ScreenStack stack = null;
	protected View view;
	protected ScreenContainer container;
	/**
	 * Set by markDismissed when a close starts; hasScreen then no longer counts the screen.
	 */
	private boolean dismissed = false;

	public Screen(ActivityMain activity, ScreenContainer container){
		this.activity = activity;
		this.container = container;
	}

	void attach(ScreenStack stack){
		this.stack = stack;
	}

	public void applyInsets(int top, int bottom){
		if(view != null){
			// The top inset goes to the action bar view ab when the layout has one; the bottom
			// inset goes to the root.
			View ab = view.findViewById(R.id.ab);
			if(ab != null){
				ab.setPadding(0, top, 0, 0);
			}
			final View v = view;
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
		}
	}

	protected void inflateView(int layoutId){
		view = LayoutInflater.from(activity).inflate(layoutId, null);
		container.addView(view);
	}

	public void close(){
		stack.remove(this);
	}

	public ScreenContainer getContainer(){
		return container;
	}

	public void onHidden(){
	}

	public boolean isDismissed(){
		return dismissed;
	}

	public void markDismissed(){
		dismissed = true;
	}

	public boolean consumesBack(){
		return false;
	}

	public void onShown(){
	}
}
