package mr.dzianis.music_player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import mr.dzianis.music_player.util.ViewHelpers;

/**
 * State lives in a static map, so it outlives the fragment instance but not the process. There is
 * one slot per state key.
 */
public class StateFragment extends Fragment {

	// saved states by fragment key, kept in memory
	private static HashMap<String, Bundle> savedStates = new HashMap<>();
	private int layoutResId = -1;
	private boolean viewCreated = false;

	public StateFragment() {
		super();
	}

	protected boolean hasPendingLoad() {
		return getUserVisibleHint();
	}

	protected void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	protected void onClearViews() {
	}

	/**
	 * Return key to save state Bundle
	 */
	protected String getStateKey() {
		// All instances of one class share this key and overwrite each other's state.
		return getClass().getCanonicalName();
	}

	/**
	 * This reads the in-memory map, not the Bundle argument. readState runs at once.
	 * onStateRestored and then onDataReady run on the next layout, and are skipped when getView() is
	 * null.
	 */
	private void restoreSavedState(Bundle view) {

		final String key = this.getStateKey();
		Bundle bundle = savedStates.get(key);

		if (bundle != null) {
			this.readState(bundle);
			// post Runnable to the "Next Layout Handler"
			final View v = getView();
			if (v != null) {
				ViewHelpers.runOnNextLayout(v, () -> {
					StateFragment.this.onStateRestored();
					StateFragment.this.onDataReady();
				});
			}
		}
	}

	protected void readState(Bundle state) {
	}

	protected void writeState(Bundle state) {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		// layoutResId must be set by the subclass first, because the default -1 is not a layout.
		final View v = inflater.inflate(this.layoutResId, container, false);
		onViewCreatedState(v);
		viewCreated = true;
		return v;
	}

	protected void onViewCreatedState(View v) {
	}

	/**
	 * Called on the next layout after a saved state was restored,
	 * after onStateRestored().
	 */
	protected void onDataReady() {
	}

	/**
	 * Called on the next layout after a saved state was restored.
	 */
	protected void onStateRestored() {
	}

	@Override
	public void onDestroyView() {
		viewCreated = false;
		onClearViews();
		super.onDestroyView();
	}

	private boolean started = false;

	@Override
	public void onStart() {
		stateSaved = false;
		started = true;
		super.onStart();
	}

	private boolean stateSaved = false;

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Before onStart() nothing is stored. stateSaved stops onStop() from storing again.
		if (!started) return;
		stateSaved = true;
		storeState(outState);
	}

	@Override
	public void onStop() {
		// If no save happened since onStart(), a fresh bundle is stored so the map still holds the
		// latest state.
		if (!stateSaved) {
			final Bundle b = new Bundle();
			storeState(b);
		}
		started = false;
		super.onStop();
	}

	private void storeState(final Bundle into) {
		writeState(into);

		// keep the state in memory so it is restored when the fragment is recreated
		if (!into.isEmpty()) savedStates.put(this.getStateKey(), into);
	}

	public void setUserVisible(boolean visible) {
		setMenuVisibility(visible);
		setUserVisibleHint(visible);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// start state restoring
		this.restoreSavedState(savedInstanceState);
	}

	protected boolean isViewCreated() {
		return viewCreated;
	}
}
