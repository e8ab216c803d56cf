package mr.dzianis.music_player.ui.screens;

/**
 * Callback handed to slideTo when a screen is pushed; once the slide-in ends it calls the screen's
 * onHidden hook.
 */
class AfterHideRunnable implements Runnable{

	final ScreenStack manager;

	final Screen screen;

	AfterHideRunnable(ScreenStack manager, Screen screen){
		this.manager = manager;
		this.screen = screen;
	}

	@Override
	public void run(){
		screen.onHidden();
	}
}
