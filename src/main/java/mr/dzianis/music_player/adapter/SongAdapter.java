package mr.dzianis.music_player.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.App;
import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.ThemeTint;
import mr.dzianis.music_player.util.TimeFormat;
import mr.dzianis.music_player.util.TrackSorter;

/**
 * Rows are tracks plus, when grouped, header rows. Headers carry negative folderId values -1, -2,
 * ... in list order, and every row/index conversion depends on that numbering.
 */
public class SongAdapter extends RecyclerView.Adapter implements DragCallback.ItemMoveListener {

	// Source data for the list, headers included
	private List<Track> songs = new ArrayList<>(0);
	private final Resources resources;
	// Whether the list is reorderable
	private boolean dragEnabled = false;
	private int dragHandleVisibility = View.GONE;

	private RecyclerView recyclerView;
	private Listener listener;
	private SelectionState selection = new SelectionState();
	private boolean showNumbers = false;
	private int visibleCount = 0;
	private int sortMode = -1, listType;
	private boolean headersRemoved = false;
	private long currentId = -1;
	private int currentPosition = -1;
	private boolean backgroundSaved = false;
	private int savedBackground = 0;
	private LayoutInflater inflater;
	private ActivityMain activity;

	/**
	 * Maps an adapter row to its index among tracks only. The k-th header has id -k, so a row
	 * below it has k headers above it. In [H-1, a, b, H-2, c], row 4 gives 4 + (-2) = 2.
	 */
	private int toRealPosition(int position) {
		// Headers are present only when grouping by something
		if (headersRemoved) return position;
		// Scanning starts one row above, so a header row maps to the index of the first track
		// below it, and row 0 maps to 0.
		for (int i = position; i > 0; ) {
			long id = songs.get(--i).folderId;
			if (id < 0) return position + (int) id;  // negative ids are headers
		}
		return position;
	}

	/**
	 * Keys are adapter rows, so this must run before the rows change. An empty selection returns
	 * null, not an empty array.
	 */
	private long[] getSelectedIds() {
		SparseBooleanArray selected = selection.getSelectedArray();
		int n = selected.size();
		if (n == 0) return null;
		long[] ids = new long[n];
		for (int i = 0; i < n; i++) ids[i] = getSong(selected.keyAt(i)).folderId;
		return ids;
	}

	/**
	 * The cached row is kept while it still holds currentId. Otherwise the list is searched, and
	 * if the id is absent currentPosition stays as it was.
	 */
	private void updateCurrentPosition() {
		if (currentId < 0) return;
		int count = songs.size();
		if (currentPosition > -1 && currentPosition < count
				&& songs.get(currentPosition).folderId == currentId) return;
		for (int i = 0; i < count; i++) if (songs.get(i).folderId == currentId) {
			currentPosition = i;
			break;
		}
	}

	public long getSongId(int position) {
		return getSongAt(position).folderId;
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Release the cover
		recycleSongHolder((SongHolder) holder);
	}

	public int getVisibleCount() {
		return visibleCount;
	}

	public java.util.List<Integer> getSelectedPositions() {
		return selection.getSelectedList();
	}

	public boolean tryRemoveSelectionRange() {
		return removeSelectionRange();
	}

	/**
	 * Payload 1 repaints only backgrounds, for every row from the first to the last selected one,
	 * including unselected rows between them.
	 */
	public boolean removeSelectionRange() {
		if (!selection.hasSelection()) return false;
		int range = selection.firstSelected();
		int amount = selection.lastSelected() - range + 1;
		selection.clear();
		notifyItemRangeChanged(range, amount, 1);
		if (listener != null) listener.onSelectionCountChanged(true, 0);
		return true;
	}

	/**
	 * Header rows are never selected, so a full selection equals visibleCount, which is what the
	 * early return compares against.
	 */
	public void selectAllSongs() {
		int amountBefore = visibleCount;
		int prevSelection = selection.getCount();
		if (prevSelection == amountBefore) return;
		for (int i = 0, amount = songs.size(); i < amount; i++) {
			if (songs.get(i).folderId > -1) selection.select(i);
		}
		notifyAllChanged(1);
		if (listener != null) listener.onSelectionCountChanged(prevSelection == 0, amountBefore);
	}

	public interface Listener {
		boolean onItemLongClick(int sourcePosition);

		void onItemClick(int sourcePosition, int visibleIndex);

		void onSelectionCountChanged(boolean selectionFirst, int visibleCount);

		void onEmptyStateChanged(boolean isEmpty);

		void onItemsMoved(java.util.List<Track> songs, int fromPosition, int toPosition);

		void onDragStart(RecyclerView.ViewHolder holder);
	}

	/**
	 * The activity must be an ActivityMain; any other type fails this cast.
	 */
	public SongAdapter(Listener listener, Activity activity) {
		this.listener = listener;
		this.activity = (ActivityMain) activity;
		resources = activity.getResources();
		CoverLoader.loadCoverIcon(activity, R.drawable.mezzo_192_12);
	}

	// ================================================================
	// Identity
	// ================================================================

	@Override
	public long getItemId(int position) {
		// Headers report their negative ids, so header ids stay distinct from each other and from
		// non-negative track ids.
		return getSong(position).folderId;
	}

	public void setCurrentId(long currentId) {
		// id == -1 means playback has stopped
		if (currentId == -1) {
			this.currentPosition = -1;
			this.currentId = -1;
			return;
		} else if (currentId == this.currentId) {
			return;
		}
		// Saved before the search so the previously highlighted row can be redrawn afterwards.
		int clearPosition = this.currentPosition;
		// Change and linear lookup
		this.currentId = currentId;
		this.currentPosition = -1;
		for (int i = 0, amount = songs.size(); i < amount; i++) {
			if (songs.get(i).folderId == currentId) {
				this.currentPosition = i;
				break;
			}
		}
		// Redraw the previous (if any) and the new position
		if (clearPosition > -1) notifyItemChanged(clearPosition, 1);
		if (currentPosition > -1) notifyItemChanged(currentPosition, 1);
	}

	/**
	 * Reads the id at the new position, so it must run after the list itself has changed.
	 */
	private void setCurrentPosition(int position) {
		this.currentPosition = position;
		this.currentId = songs.get(position).folderId;
	}

	@Override
	public int getItemCount() {
		return songs.size();
	}

	public Track getSong(int position) {
		return songs.get(position);
	}

	public Track getNonHeaderSong(int position) {
		if (position > -1 && position < songs.size()) {
			Track track = songs.get(position);
			// A header row yields the row after it, which is always a track, because a header is
			// only created together with the first track of its group.
			return track.folderId <= -1
					? songs.get(position + 1)
					: track;
		}
		return null;
	}

	public java.util.List<Track> getSelectedSongs() {
		SparseBooleanArray selected = selection.getSelectedArray();
		int n = selected.size();
		// SparseBooleanArray keeps keys ascending, so tracks come back in list order.
		java.util.List<Track> result = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			result.add(songs.get(selected.keyAt(i)));
		}
		return result;
	}

	/**
	 * Inverse of toRealPosition: maps a track index to its row. index must be below visibleCount,
	 * since the loop ends only on a match. For index 2 in [H-1, a, b, H-2, c], candidates 2, 3, 4
	 * give 1, 1, 2 and c is returned.
	 */
	public Track getSongAt(int index) {
		if (headersRemoved) return getSong(index);
		int candidate = index;
		while (true) {
			// Find the header above the candidate and correct the candidate by its offset
			for (int i = candidate + 1; i-- > 0; ) {
				long id = songs.get(i).folderId;
				if (id < 0) {
					int real = candidate + (int) id;
					if (real == index) return songs.get(candidate);
					candidate = candidate - real + index;
					break;
				}
			}
		}
	}

	public int getSelectedCount() {
		return selection.getCount();
	}

	// Toggles the reorder mode.
	public void setDragMode(boolean enabled, boolean selectFirst) {
		// Without selectFirst the new handle visibility appears only on the next full bind. With
		// it, every row gets payload 3.
		if (dragEnabled == enabled) return;
		dragEnabled = enabled;
		dragHandleVisibility = dragEnabled ? View.VISIBLE : View.GONE;
		if (selectFirst) notifyAllChanged(3);
	}

	// ================================================================
	// Initialization
	// ================================================================

	// Replaces the track list without grouping.
	public void replaceSongs(List<Track> songs) {
		// sortMode -1 turns headers off in populateSongs.
		sortMode = -1;
		listType = -1;
		rebuildSongs(songs, false);
	}

	public void setSongs(List<Track> songs, ItemKey filter) {
		setSongsWithFlags(songs, filter, false);
	}

	public void setSongsWithSource(List<Track> songs, ItemKey filter) {
		// Unlike rebuildSongs, this leaves the selection entries, the current track id and
		// showNumbers untouched. updateCurrentPosition re-finds the current row afterwards.
		sortMode = App.getInstance().getSortSettings().getSortMode(filter);
		listType = filter.getType();
		populateSongs(songs, null);

		notifyDataSetChanged();
		updateCurrentPosition();
		if (listener != null) listener.onEmptyStateChanged(visibleCount < 1);
	}

	public void setSongsWithFlags(List<Track> songs, ItemKey filter, boolean preserveSelection) {
		// Filter flag 2 (the most played list) switches the play count prefix in each track's second row.
		showNumbers = filter.hasFlag(2L);
		// Also read flags from the new filter
		sortMode = App.getInstance().getSortSettings().getSortMode(filter);
		listType = filter.getType();
		rebuildSongs(songs, preserveSelection);
	}

	private void rebuildSongs(List<Track> songs, boolean preserveSelection) {
		// Keep the number of selected items
		int selectedCount = selection.getCount();
		// Optionally preserve the selected items
		long[] checked;
		// Ids are taken while the old rows still exist, then sorted because addSong looks them up
		// with binarySearch.
		if (preserveSelection) {
			checked = getSelectedIds();
			if (checked != null) Arrays.sort(checked);
		} else {
			checked = null;
		}
		selection.clear();
		populateSongs(songs, checked);
		// The current-track pointer is always reset here, so callers must call setCurrentId again
		// to restore the highlight.
		currentPosition = -1;
		currentId = -1;

		int count = selection.getCount();
		// True when the selection went from empty to non-empty, or back.
		boolean firstChanged = (selectedCount > 0) != (count > 0);
		if (listener != null && (firstChanged || selectedCount != count)) {
			listener.onSelectionCountChanged(firstChanged, count);
		}
		notifyDataSetChanged();
		if (listener != null) listener.onEmptyStateChanged(visibleCount < 1);
	}

	// ================================================================
	// Creating and binding
	// ================================================================

	@Override
	public SongHolder onCreateViewHolder(ViewGroup parent, int type) {
		if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
		// View type 0 is a header and 1 a track, matching getItemViewType.
		int layoutId = type == 0 ? R.layout.item_song_s : R.layout.song5;
		View itemView = inflater.inflate(layoutId, parent, false);
		SongHolder holder = new SongHolder(itemView, type);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
		// Non-empty payloads update the row in place. Empty ones fall back through super to a full
		// bind.
		updateSongView((SongHolder) holder, position, payloads);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindSongView((SongHolder) holder, position);
	}

	public void bindSongView(SongHolder holder, int position) {
		Track song = songs.get(position);
		boolean header = song.folderId < 0;
		// Headers have negative ids
		if (header) {
			holder.title.setText(song.album);
			holder.duration.setText(String.valueOf(song.trackNumber));
		} else {
			String title = song.album;
			StringBuilder secondRow = new StringBuilder();
			// File view: the title is the file name without its extension. The second row is the
			// extension, plus the last folder segment when sync is disabled. "song.mp3" in
			// "/music/rock" gives "song" and "mp3 - rock". A name without a dot stays whole, with
			// an empty extension.
			if (listType == 1 && sortMode == 8) {
				String fileName = song.getFileName();
				int dot = fileName.lastIndexOf('.');
				String extension;
				if (dot < 0) {
					dot = fileName.length();
					extension = "";
				} else extension = fileName.substring(dot + 1);
				title = fileName.substring(0, dot);
				boolean showFolder = MusicDatabase.isSyncDisabled();
				String folder = song.getFolder();
				int parent = showFolder ? folder.lastIndexOf('/') : -1;
				secondRow.append(extension);
				if (parent > -1) secondRow.append(" - ").append(folder.substring(parent + 1));
			} else {
				// Number the title in album context and in sort modes 2 and 3
				if (song.trackNumber > 0) {
					if (listType == 2 || sortMode == 2 || sortMode == 3) {
						// Prepend the number, but only once
						if (!song.album.startsWith(song.trackNumber + ".")) {
							title = resources.getString(R.string.song_title_in_album, song.trackNumber, song.album);
						}
					}
				}
				if (showNumbers) secondRow.append(song.playCount).append(" \u2027 ");
				// When grouped by artist (sortMode 1) with headers present, the header already
				// shows the artist, so the row omits it.
				if (listType != 3 && (headersRemoved || sortMode != 1)) secondRow.append(song.artist);
				// Omit the genre in album context and sort modes 2 and 3 once the row has text
				if (!((!headersRemoved || listType == 2) && secondRow.length() >= 1
						&& (sortMode == 2 || sortMode == 3 || listType == 2))) {
					if (!song.genre.isEmpty()) {
						if (secondRow.length() > 0) secondRow.append(" - ");
						secondRow.append(song.genre);
					}
				}
			}
			holder.title.setText(title);
			holder.artist.setText(secondRow.toString());
			// Applied on each bind, so a changed setting reaches rows already made; header rows
			// have no artist view.
			applyMaxLines(holder);
			holder.duration.setText(TimeFormat.formatMillis(song.fileSize));
			// Drag-and-drop playlist support
			applyDragVisibility(holder);
			// Keep the track id in the holder
			holder.songId = song.folderId;
			// Load the cover
			CoverLoader.loadCoverFor(holder.cover, song);
		}
		refreshBackground(holder, position);
	}

	@Override
	public void onItemSelected(RecyclerView.ViewHolder holder) {
		// Drag highlight. The previous colour is saved only for a ColorDrawable background, and
		// only one colour is kept at a time.
		if (holder instanceof SongHolder)
			highlightBackground((SongHolder) holder);
	}

	@Override
	public void onItemCleared(RecyclerView.ViewHolder holder) {
		if (holder instanceof SongHolder)
			restoreBackground((SongHolder) holder);
	}

	// ================================================================
	// Header/body handling
	// ================================================================

	@Override
	public int getItemViewType(int position) {
		return songs.get(position).folderId < 0 ? 0 : 1;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		// Sizing of view holders in the recycled pool
		RecyclerView.RecycledViewPool pool = this.recyclerView.getRecycledViewPool();
		// Up to 30 spare holders per view type: 0 for headers, 1 for tracks.
		pool.setMaxRecycledViews(0, 30);
		pool.setMaxRecycledViews(1, 30);
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		// onItemDropped dereferences recyclerView, so drops must arrive only while the adapter is
		// attached.
		this.recyclerView = null;
		super.onDetachedFromRecyclerView(recyclerView);
	}

	public void setSelectAllMode(boolean selectAll) {
		selection.setSelectAll(selectAll);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	private void releaseCover(SongHolder holder) {
		if (holder.cover != null) CoverLoader.clearCover(holder.cover);
	}

	private void applyDragVisibility(SongHolder holder) {
		holder.dragHandle.setVisibility(dragHandleVisibility);
	}

	private void refreshBackground(SongHolder holder, int position) {
		holder.applyBackground(position);
	}

	private void applyMaxLines(SongHolder holder) {
		int maxLines = AppPrefs.getItemMaxLines();
		// Zero or a negative setting means no line limit.
		if (maxLines <= 0) maxLines = Integer.MAX_VALUE;
		holder.title.setMaxLines(maxLines);
		holder.artist.setMaxLines(maxLines);
	}

	@Override
	public boolean onItemMove(int fromPos, int toPos) {
		// Returning false rejects the move; both positions must lie inside the list.
		if (Math.max(fromPos, toPos) >= songs.size()) return false;
		TrackSorter.moveItem(songs, fromPos, toPos);
		// Keep the current track pointer in sync with position changes
		if (fromPos == currentPosition) {
			setCurrentPosition(toPos);
		} else if (toPos == currentPosition) {
			// A row moved onto the current slot pushes the current track one step against the
			// move. Moving 2 to 5 with current 5 makes it 4.
			setCurrentPosition(currentPosition + (fromPos < toPos ? -1 : 1));
		} else if (fromPos < currentPosition && toPos > currentPosition) {
			// Moves that cross the current row shift it by one. With current 5, moving 2 to 7
			// gives 4.
			setCurrentPosition(currentPosition - 1);
		} else if (fromPos > currentPosition && toPos < currentPosition) {
			setCurrentPosition(currentPosition + 1);
		}
		notifyItemMoved(fromPos, toPos);
		return true;
	}

	@Override
	public void onItemDropped(int from, int to) {
		// When this check on recyclerView holds, the same drop is handed to DeferredDropTask after 1 ms
		// instead of being handled now.
		if (recyclerView.isComputingLayout()) {
			recyclerView.postDelayed(new DeferredDropTask(this, from, to), 1);
			return;
		}
		// Converted while headers still exist. After their removal, toRealPosition returns rows
		// unchanged. The rows have already moved: after a drag up, the source's headers are those
		// down to row from itself, after a drag down those above it.
		int fromReal = from > to ? toRealPosition(from + 1) - 1 : toRealPosition(from);
		int toReal = toRealPosition(to);
		List<Track> copy = null;  // snapshot without headers, only when they were just removed
		sortMode = -1;            // the manual order replaces any grouping
		if (!headersRemoved) {
			// Headers are removed once the order is changed by hand;
			// the scroll offset at the target row is saved before and restored after.
			int scrollOffset = ScrollKeeper.getOffset(recyclerView, to);
			// Remove headers from the end
			for (int i = songs.size(); i > 0; ) {
				// Iterating from the end keeps the indices still to be visited valid after each
				// remove.
				if (songs.get(--i).folderId < 0) songs.remove(i);
			}
			headersRemoved = true;
			visibleCount = songs.size();
			// Selected rows were indexed with headers in place, so any selection is dropped.
			selection.clearSelectionIfAny(visibleCount);
			notifyDataSetChanged();
			updateCurrentPosition();
			// The dropped row now sits at toReal, so the offset saved for it is reapplied there.
			ScrollKeeper.restoreOffset(recyclerView, toReal, scrollOffset);
			copy = new ArrayList<>(songs);
		} else {
			notifyDataSetChanged();
		}
		// copy is null unless this drop removed the headers. Both positions are track indices.
		if (listener != null) listener.onItemsMoved(copy, fromReal, toReal);
	}

	/**
	 * Group key per sort mode: 1 (default) is artist, 4 genre, 2 album (Track.genre), and 3 type
	 * code plus album. Code 5 with "Rock" gives "5  |  Rock"; code 0 gives "Rock".
	 */
	private String getGroupKey(Track song) {
		String group = song.artist;
		switch (sortMode) {
			case 4:
				// A track without a genre is grouped as the Genres page shows it.
				group = song.genreName.isEmpty() ? "<unknown>" : song.genreName;
				break;
			case 2:
			case 3:
				if (sortMode == 3) {
					int typeCode = song.getTypeCode();
					group = (typeCode > 0 ? typeCode + "  |  " : "") + song.genre;
				} else group = song.genre;
				break;
		}
		return group;
	}

	/**
	 * Marked tracks are left out entirely. A header precedes each run of equal group keys, so a
	 * key that returns after a different one starts a new header.
	 */
	private void populateSongs(List<Track> source, long[] checked) {
		System.currentTimeMillis();

		visibleCount = 0;
		songs.clear();

		int amount = source.size();
		String lastHeader = null;
		// List mode shows the tracks as a plain list, without group headers.
		boolean showHeaders = !AppPrefs.isListMode() && (sortMode == 1 || sortMode == 2 || sortMode == 4 || sortMode == 3);
		if (showHeaders) {
			// Headers are shown only if the first and last tracks fall into different groups
			int startCut, endCut;
			// startCut is the first unmarked track and endCut the last one after it. Fewer than
			// two unmarked tracks, or equal keys at both ends, means no headers.
			for (startCut = -1; ++startCut < amount && source.get(startCut).isMarked(); ) ;
			if (startCut < amount) {
				for (endCut = amount; --endCut > startCut && source.get(endCut).isMarked(); ) ;
				if (startCut < endCut)
					showHeaders = !getGroupKey(source.get(startCut)).equals(getGroupKey(source.get(endCut)));
				else showHeaders = false;
			} else showHeaders = false;
		}
		if (showHeaders) {
			// Header ids are negative and decrease with each group
			long headerId = -1;
			Track header = null;
			for (int i = 0; i < amount; i++) {
				Track song = source.get(i);
				if (song.isMarked()) continue;
				String groupName = getGroupKey(song);
				if (!groupName.equals(lastHeader)) {
					lastHeader = groupName;
					header = new Track(headerId--, "", groupName, "", "", 0L, 0L, 0L, 0);
					// Counts the track that opened the group. bindSongView shows this count in the
					// header's duration view.
					header.trackNumber = 1;
					songs.add(header);
				} else {
					// Headers count tracks
					header.trackNumber++;
				}
				addSong(song, checked);
			}
		} else for (int i = 0; i < amount; i++) {
			Track song = source.get(i);
			if (song.isMarked()) continue;
			addSong(song, checked);
		}
		// No headers when every entry is a track
		headersRemoved = songs.size() == visibleCount;
	}

	private void addSong(Track song, long[] checked) {
		songs.add(song);
		visibleCount++;
		// Restore selection if the track is in the saved list
		if (checked != null && Arrays.binarySearch(checked, song.folderId) > -1)
			selection.select(songs.size() - 1);
	}

	private void highlightBackground(SongHolder holder) {
		Drawable background = holder.background.getBackground();
		if (background instanceof ColorDrawable) {
			backgroundSaved = true;
			savedBackground = ((ColorDrawable) background).getColor();
		}
		holder.background.setBackgroundColor(285212672);
	}

	public void notifyAllChanged(Object payload) {
		// A payload makes bound rows update in place through updateSongView instead of a full
		// rebind.
		notifyItemRangeChanged(0, getItemCount(), payload);
	}

	private void restoreBackground(SongHolder holder) {
		if (backgroundSaved) {
			holder.background.setBackgroundColor(savedBackground);
			backgroundSaved = false;
		}
	}

	public void recycleSongHolder(SongHolder holder) {
		releaseCover(holder);
	}

	public void updateSongView(SongHolder holder, int position, List<Object> payloads) {
		// Each Integer payload is applied in turn: 1 repaints the background, 3 reapplies the drag
		// handle. Other payloads are ignored.
		if (!payloads.isEmpty()) {
			for (Object object : payloads) {
				if (object instanceof Integer) {
					switch ((Integer) object) {
						case 1:
							refreshBackground(holder, position);
							break;
						case 3:
							// Headers have no drag handle
							if (holder.getItemViewType() == 1) applyDragVisibility(holder);
							break;
						default:
							break;
					}
				}
			}
		} else super.onBindViewHolder(holder, position, payloads);
	}

	/**
	 * Header holders (type 0) get only title and duration and no click or touch listeners. Their
	 * artist, cover and dragHandle stay null.
	 */
	public class SongHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener,
			View.OnLongClickListener,
			View.OnTouchListener {
		ViewGroup background;
		TextView title, artist, duration;
		View cover, dragHandle;
		long songId;
		private float downY;

		SongHolder(View songView, int type) {
			super(songView);
			background = songView.findViewById(R.id.for_bg);
			if (type == 0) {
				// Header views
				title = songView.findViewById(R.id.text);
				duration = songView.findViewById(R.id.amount);
			} else {
				// Song views
				title = songView.findViewById(R.id.song_title);
				artist = songView.findViewById(R.id.song_artist);
				duration = songView.findViewById(R.id.song_duration);
				// Album art
				cover = songView.findViewById(R.id.song_cover);
				// Drag-and-drop handle
				dragHandle = songView.findViewById(R.id.drag);
				if (!ThemeTint.isLightTheme) dragHandle.setBackgroundResource(R.drawable.g_menu_b_36);
				// Handlers

				songView.setOnClickListener(this);
				songView.setOnLongClickListener(this);
				cover.setOnTouchListener(this);
			}
		}

		private void applyBackground(int position) {
			int bg;
			// Headers get a fixed colour. Selection wins over the current-track highlight and
			// alternates two tints by row parity. Otherwise colour 0 leaves the row transparent.
			if (getItemViewType() == 0) {
				bg = 553648128;
			} else if (selection.isSelected(position)) {
				bg = position % 2 == 0 ? ThemeTint.tintSelected : ThemeTint.tintFaded;
			} else {
				bg = currentId == songId ? 855638016 : 0;
			}
			background.setBackgroundColor(bg);
		}

		@Override
		public void onClick(View view) {
			int position = getAdapterPosition();
			if (position < 0) return;
			// Select-all mode counts as active even with nothing selected, so clicks toggle rows
			// then.
			if (selection.isActive()) {
				selection.toggle(position);
				applyBackground(position);
				// Report the new selection count
				int amount = selection.getCount();
				// The first argument is true here when this click emptied the selection.
				if (listener != null) listener.onSelectionCountChanged(amount == 0, amount);
			} else {
				// The listener receives both the track index and the raw row.
				listener.onItemClick(toRealPosition(position), position);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			int position = getAdapterPosition();
			if (position < 0) return false;
			// In select-all mode a long click is only reported; the selection does not change.
			if (selection.isSelectAll()) {
				listener.onItemLongClick(toRealPosition(position));
				return true;
			}

			// Only the first long click starts a selection
			if (selection.getCount() != 0) return false;
			selection.toggle(position);
			applyBackground(position);
			if (listener != null) {
				listener.onItemLongClick(toRealPosition(position));
				listener.onSelectionCountChanged(true, selection.getCount());
			}
			return true;
		}

		// Drag starts from the cover once the finger has moved far enough.

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (!dragEnabled) return false;
			switch (event.getActionMasked()) {
				// Consuming ACTION_DOWN is what lets this view receive the following MOVE events.
				case MotionEvent.ACTION_DOWN:
					downY = event.getRawY();
					return true;
				case MotionEvent.ACTION_MOVE:
					// Raw screen coordinates keep the distance independent of the row's own
					// movement. Past 10 px, onDragStart fires on every further move, then falls
					// through to return false.
					if (Math.abs(event.getRawY() - downY) > 10
							&& listener != null)
						listener.onDragStart(this);
				default:
					return false;
			}
		}
	}

}
