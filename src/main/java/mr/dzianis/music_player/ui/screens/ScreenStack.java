/*
 * Manages the overlay screens drawn over the main activity. push builds a screen by id, gives it a
 * new ScreenContainer on the host, places it one host height above its final spot and slides it
 * down. pop, remove and clear mark screens dismissed and slide them back up, after which
 * ShowRunnable detaches each container. The activity hears of changes through
 * onScreenStackChanged. Entries live in a RecentStack created with 3.
 */
package mr.dzianis.music_player.ui.screens;

import android.os.Bundle;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.AddTracksFragment;
import mr.dzianis.music_player.PlaylistHost;
import mr.dzianis.music_player.SimpleInfoScreen;
import mr.dzianis.music_player.track.RecentStack;
import mr.dzianis.music_player.ui.TouchDispatcher;
import mr.dzianis.music_player.util.UiHelper;
import mr.dzianis.music_player.util.ViewHelpers;

public class ScreenStack{
	private ActivityMain activity;
	TouchDispatcher host;
	private RecentStack<Screen> stack;

	public ScreenStack(ActivityMain parent, TouchDispatcher host){
		activity = parent;
		this.host = host;
		stack = new RecentStack<>(3);
	}

	/**
	 * Maps the same ids push uses (0, 1, 2) to classes for hasScreen; any other id gives null.
	 */
	private Class screenClass(int screenId){
		Class c = null;
		switch(screenId){
			case 0:
				c = SimpleInfoScreen.class;
				break;
			case 1:
				c = AddTracksFragment.class;
				break;
			case 2:
				return PlaylistHost.class;
		}
		return c;
	}

	public boolean isNotEmpty(){
		return stack.size() > 0;
	}

	public void push(int screenId, Bundle args){
		final ScreenContainer container = new ScreenContainer(activity);
		Screen created = null;
		try{
			// Any id other than 0, 1 or 2 leaves created null, and nothing is pushed.
			switch(screenId){
				case 1:
					created = new AddTracksFragment(activity, container, args);
					break;
				case 0:
					created = new SimpleInfoScreen(activity, container, args);
					break;
				case 2:
					created = new PlaylistHost(activity, container, args);
					break;
			}
		}catch(Throwable ignored){
			// a screen that fails to build is simply not shown
		}
		// Null covers both an unknown id and a constructor that threw.
		if(created == null){
			return;
		}
		final Screen screen = created;
		// Insets are set before the container is shown, so the first layout already uses them.
		screen.applyInsets(host.getInsetTop(), host.getInsetBottom());
		screen.attach(this);

		stack.push(screen);
		UiHelper.hideKeyboard(activity);

		host.addScreenContainer(container);
		int initTop = host.getPaddingTop();
		// With host height 1000 and top padding 50, the container starts at -950 and slides down
		// to 50.
		int initOffset = -host.getHeight() + initTop;
		container.show(host, initOffset);

		// Waits for the next pre-draw so the container is laid out before slideTo reads getTop.
		ViewHelpers.runOnNextPreDraw(container, ()->{
			container.slideTo(new AfterHideRunnable(this, screen), initTop);
		});
	}

	public boolean onBackPressed(){
		boolean consume = isNotEmpty();
		// A back press counts as consumed whenever any screen is open, even when the top screen
		// keeps it and nothing is popped.
		if(consume && !stack.peek().consumesBack()){
			pop();
		}
		return consume;
	}

	public boolean hasScreen(int screenId){
		Class c = screenClass(screenId);
		if(c == null){
			return false;
		}
		for(Screen s : stack){
			if(c.isInstance(s) && !s.isDismissed()){
				return true;
			}
		}
		return false;
	}

	public void pop(){
		if(stack.isEmpty()){
			return;
		}
		close(stack.pop(), true);
	}

	private void close(Screen screen, boolean refresh){
		closeAnimated(screen, refresh, true);
	}

	private void closeAnimated(Screen screen, boolean refresh, boolean animated){
		if(screen != null){
			screen.markDismissed();
			// Slides back up to the hidden position push started from; ShowRunnable then removes
			// the container.
			screen.getContainer().slideToAnimated(new ShowRunnable(this, screen),
				-host.getHeight() + host.getPaddingTop(), animated);
		}
		UiHelper.hideKeyboard(activity);
		if(refresh){
			activity.onScreenStackChanged();
		}
	}

	public void clear(boolean refresh){
		while(!stack.isEmpty()){
			// Each screen closes without animation or its own refresh, and the activity is
			// refreshed once after the loop.
			closeAnimated(stack.pop(), false, false);
		}
		if(refresh){
			activity.onScreenStackChanged();
		}
	}

	public void remove(Screen screen){
		int last = stack.size();
		while(last > 0){
			// Searches from the top down and removes only the first match; onScreenStackChanged
			// still runs when the screen is not found.
			if(stack.get(--last) == screen){
				close(stack.remove(last), true);
				break;
			}
		}
		activity.onScreenStackChanged();
	}

	public void updatePadding(int top, int bottom){
		int i = stack.size();
		while(i > 0){
			// Reapplies the insets to every stacked screen, from the top down.
			Screen s = stack.get(--i);
			s.applyInsets(top, bottom);
		}
	}
}
