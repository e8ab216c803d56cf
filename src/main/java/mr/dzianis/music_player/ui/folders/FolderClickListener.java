/*
 * Receives row clicks with their adapter position; long clicks report whether they were handled.
 */
package mr.dzianis.music_player.ui.folders;

import android.view.View;

public interface FolderClickListener{
	void onItemClick(View view, int nv);
	boolean onItemLongClick(View view, int nv);
}
