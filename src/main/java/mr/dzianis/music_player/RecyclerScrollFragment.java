package mr.dzianis.music_player;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Fragment with a state aware RecyclerView which remembers its scroll position.
 */

public class RecyclerScrollFragment extends StateFragment implements View.OnClickListener {
	// used to restore scroll position
	private int scrollPosition = 0;
	private int scrollOffset = 0;

	protected LinearLayoutManager layoutManager;

	public RecyclerScrollFragment() {
		super();
	}

	/**
	 * Applies the saved position and offset. If lm.findViewByPosition gives no view for
	 * lm.findFirstVisibleItemPosition(), it hands a retry to lm.postOnAnimation and applies
	 * nothing until a view exists; with no items there is nothing to restore, so it stops.
	 */
	private void restoreScrollPosition() {
		final LinearLayoutManager lm = layoutManager;
		if (lm == null || lm.getItemCount() == 0) return;

		View v = lm.findViewByPosition(lm.findFirstVisibleItemPosition());
		if (v != null) {
			int offset = this.scrollOffset;
			if (lm instanceof GridLayoutManager) {
				// grid offsets are stored as a fraction of the item height
				int ht = v.getHeight();
				// This reverses writeState. A stored -25000000 on a 120 px item gives 120 * -0.25
				// = -30 px.
				offset = (int) (ht * (offset / SCROLL_OFFSET_FACTOR));
			}
			lm.scrollToPositionWithOffset(scrollPosition, offset);
		} else {
			lm.postOnAnimation(() -> {
				this.restoreScrollPosition();
			});
		}
	}

	protected void hideProgress(View v) {
		if (v == null) {
			v = getView();
		}
		if (v != null) {
			final View pv = v.findViewById(R.id.progress);
			if (pv != null) {
				((ViewGroup) v).removeView(pv);
			}
		}
	}

	@Override
	protected void onDataReady() {
		this.restoreScrollPosition();
	}

	@Override
	protected void readState(final Bundle state) {
		// A missing key reads as 0, which means the first item with no offset.
		this.scrollPosition = state.getInt(BUNDLE_PO);
		this.scrollOffset = state.getInt(BUNDLE_OF);
	}

	private static final float SCROLL_OFFSET_FACTOR = 1E08F;
	private static final String BUNDLE_PO = "__po";
	private static final String BUNDLE_OF = "__of";

	@Override
	protected void writeState(final Bundle state) {
		final LinearLayoutManager lm = layoutManager;
		if (lm == null) return;

		// Nothing is written when no view is found. The bundle then stays empty and is not stored,
		// so the previous state survives.
		final int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();
		View v = lm.findViewByPosition(lm.findFirstVisibleItemPosition());
		if (v != null) {
			state.putInt(BUNDLE_PO, firstVisibleItemPosition);
			int offset = v.getTop();
			if (lm instanceof GridLayoutManager) {
				int ht = v.getHeight();
				// For example, top -30 and height 120 give -0.25 * 1E08 = -25000000, which fits in
				// an int.
				offset = (int) ((float) v.getTop() / ht * SCROLL_OFFSET_FACTOR);
			}
			state.putInt(BUNDLE_OF, offset);
		}
	}

	@Override
	public final void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_library_settings) {
			final ActivityMain am = getMainActivity();
			if (am != null) am.openLibrarySettings();
		} else {
			onItemAction(id);
		}
	}

	public void onItemAction(int id) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		onVisibilityChanged(isVisibleToUser);
	}

	/**
	 * Called with every user visibility change (StateFragment.setUserVisible).
	 */
	public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * Null when the host is not ActivityMain, so callers must check.
	 */
	final ActivityMain getMainActivity() {
		final FragmentActivity a = getActivity();
		return a instanceof ActivityMain ? (ActivityMain) a : null;
	}
}
