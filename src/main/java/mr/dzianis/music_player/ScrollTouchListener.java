/*
 * Watches touches on the folder list without consuming them and reports to
 * FolderBrowserFragment.onListTouch. It reports ACTION_MOVE once per gesture, on the first move,
 * and ACTION_CANCEL when the gesture ends with up or cancel.
 */
package mr.dzianis.music_player;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

class ScrollTouchListener implements RecyclerView.OnItemTouchListener {
	final FolderBrowserFragment owner;

	/**
	 * True after the first move of the current gesture; reset on up or cancel so the next gesture
	 * reports its first move again.
	 */
	private boolean moved;

	ScrollTouchListener(FolderBrowserFragment owner) {
		this.owner = owner;
		this.moved = false;
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean b) {
		// nothing
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView v, final MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.moved = false;
				this.owner.onListTouch(MotionEvent.ACTION_CANCEL);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!this.moved) {
					this.moved = true;
					this.owner.onListTouch(MotionEvent.ACTION_MOVE);
				}
				break;
		}
		// Returning false keeps every event flowing to the RecyclerView and its children.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView v, final MotionEvent event) {
		// nothing
	}
}
