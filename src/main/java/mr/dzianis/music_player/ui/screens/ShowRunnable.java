/*
 * Runs when a closing screen's slide-out ends: removes its container from the host, then calls the
 * screen's onShown hook.
 */
package mr.dzianis.music_player.ui.screens;

class ShowRunnable implements Runnable{

	final ScreenStack manager;

	final Screen screen;

	ShowRunnable(ScreenStack manager, Screen screen){
		this.manager = manager;
		this.screen = screen;
	}

	@Override
	public void run(){
		manager.host.removeScreenContainer(screen.getContainer());
		screen.onShown();
	}
}
