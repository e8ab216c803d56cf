/*
 * Writes the folder dialog's choices into the ignore list when Apply is pressed: each unchecked
 * folder path is collected, the list goes to IgnoreList.reload, and then the optional callback
 * runs.
 */
package mr.dzianis.music_player.ui.folders;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mr.dzianis.music_player.util.IgnoreList;

final class ApplyListener implements View.OnClickListener{
	/**
	 * Raw List whose elements are cast to FolderAdapter.FolderItem; WhiteDirsDialog passes the
	 * same list the adapter edits.
	 */
	final List selected;
	final Runnable onApply;

	ApplyListener(List selected, Runnable onApply){
		this.selected = selected;
		this.onApply = onApply;
	}

	@Override
	public void onClick(View v){
		List<String> ignore = new ArrayList<>(selected.size());
		for(int i = 0; i < selected.size(); i++){
			final FolderAdapter.FolderItem fi = (FolderAdapter.FolderItem)selected.get(i);
			if(!fi.checked){
				ignore.add(fi.path);
			}
		}
		IgnoreList.getInstance().reload(ignore);
		// onApply may be null.
		if(onApply != null){
			onApply.run();
		}
	}
}
