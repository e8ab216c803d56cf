/*
 * Syncs the activity's playing state with ServiceMusic.playing, clears resumePending and refreshes
 * the controls and views.
 */
package mr.dzianis.music_player;

class PlaybackResumeRunnable implements Runnable
{
	final ActivityMain activity;
	
	PlaybackResumeRunnable( ActivityMain activity )
	{
		this.activity = activity;
	}
	

	@Override
	public void run()
	{
		// resumePending is cleared before controls and views refresh.
		activity.setPlaying( ServiceMusic.playing );
		activity.resumePending = false;
		activity.updateControls();

		activity.updateViews();
	}
	
}
