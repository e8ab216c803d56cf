/*
 * Builds and shows the dialog where the user picks which music folders to scan. Folder counts from
 * the database, filtered with the IgnoreList defaults, become FolderItems checked unless their
 * path is already ignored. A FolderAdapter lists them under an explanatory message, the list stays
 * nearly transparent until the attention button is pressed, and ApplyListener writes the unchecked
 * paths back on Apply.
 */
package mr.dzianis.music_player.ui.folders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.ui.dialogs.Dialogs;
import mr.dzianis.music_player.util.FileUtils;
import mr.dzianis.music_player.util.IgnoreList;

public class WhiteDirsDialog{
	public static void show(Activity context, MusicDatabase db, Runnable onApply){
		final List<MusicDatabase.FolderCount> folders = db.buildFolderCounts(null,
			IgnoreList.getInstance().readDefaults());

		// With no folders no dialog is shown and onApply never runs.
		if(folders.isEmpty()){
			return;
		}
		final List<FolderAdapter.FolderItem> items = new ArrayList<>();
		final Set<String> ignoreDirs = IgnoreList.getInstance().getNames();
		for(int i = 0, n = folders.size(); i < n; i++){
			String p = folders.get(i).path;
			// The title is the last path segment; the full path is the subtitle and the key
			// matched against the ignore list.
			items.add(new FolderAdapter.FolderItem(
				FileUtils.getLastPathSegment(p), p, !ignoreDirs.contains(p)));
		}

		final View view = LayoutInflater.from(context).inflate(R.layout.ddialog_msg_rv, null);
		((TextView)view.findViewById(R.id.tvMessage)).setText(R.string.info_music_folders_long_click);
		RecyclerView recycler = view.findViewById(R.id.rvList);
		recycler.setLayoutManager(new LinearLayoutManager(context));
		recycler.setAdapter(new FolderAdapter(items));
		// Raises the recycled-view cap to 45 for view type 0, the only type FolderAdapter
		// produces.
		recycler.getRecycledViewPool().setMaxRecycledViews(0, 45);
		((DFastScroller)view.findViewById(R.id.fScroller)).attach(recycler, null);
	
		recycler.setAlpha(0.05f);
		((Button)view.findViewById(R.id.button)).setOnClickListener(new DismissAttentionListener(view, recycler));

		Dialogs.create(context).setTitle(R.string.dlg_title_white_dirs)
			.setViewWithFlags(view, true, false)
			.setPositiveButton(R.string.dlg_apply, new ApplyListener(items, onApply))
			.setNeutralButton(R.string.dlg_cancel)
			.show();
	}
}
