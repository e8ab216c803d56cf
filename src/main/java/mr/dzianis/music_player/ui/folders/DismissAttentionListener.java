/*
 * Clears the attention overlay in the folder dialog: a click removes the layAttention child from
 * the dialog root and restores the list's alpha.
 */
package mr.dzianis.music_player.ui.folders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import mr.dzianis.music_player.R;

final class DismissAttentionListener implements View.OnClickListener{
	final View itemView;

	final RecyclerView recycler;

	DismissAttentionListener(View itemView, RecyclerView recycler){
		this.itemView = itemView;
		this.recycler = recycler;
	}

	@Override
	public void onClick(View v){
		((ViewGroup)itemView).removeView(itemView.findViewById(R.id.layAttention));
		// Undoes the 0.05 alpha that WhiteDirsDialog set.
		recycler.setAlpha(1f);
	}
}
