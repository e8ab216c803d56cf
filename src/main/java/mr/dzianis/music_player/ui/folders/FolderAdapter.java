/*
 * Shows folders in a RecyclerView as checkable rows, each bound to a FolderItem whose checked flag
 * ApplyListener later reads. ItemHolder forwards clicks with their adapter position to the
 * adapter, which is its own FolderClickListener. A plain click flips one row in place. A long
 * click sets a folder and the unbroken run of following entries whose path starts with its path,
 * so it only reaches entries listed directly after it.
 */
package mr.dzianis.music_player.ui.folders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.DLinearLayoutCheckable;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ItemHolder> implements FolderClickListener{

	/**
	 * Mutable row model; checked is written by clicks and read on each bind and by ApplyListener.
	 */
	static class FolderItem{
		String title, path;
		boolean checked;

		FolderItem(String title, String path, boolean checked){
			this.title = title;
			this.path = path;
			this.checked = checked;
		}
	}
	
	private boolean hideSubtitles = false;

	/**
	 * Starts empty so getItemCount is 0 until setItems runs.
	 */
	private List<FolderItem> items = Collections.emptyList();

	/**
	 * Inner, not static, so bind can read the adapter's hideSubtitles.
	 */
	class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
		private FolderClickListener listener;

		private TextView titleView, subtitleView;

		ItemHolder(View itemView, FolderClickListener listener){
			super(itemView);
			this.listener = listener;
			titleView = itemView.findViewById(R.id.imltv1);
			subtitleView = itemView.findViewById(R.id.imltv2);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		void bind(FolderItem item){
			titleView.setText(item.title);
			if(hideSubtitles){
				subtitleView.setVisibility(View.GONE);
			}else{
				subtitleView.setText(item.path);
				subtitleView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v){
			// getAdapterPosition returns -1 while the holder is detached or its position is
			// pending, so such clicks are dropped.
			int position = getAdapterPosition();
			if(position > -1){
				listener.onItemClick(v, position);
			}
		}

		@Override
		public boolean onLongClick(View v){
			int position = getAdapterPosition();
			if(position > -1){
				return listener.onItemLongClick(v, position);
			}
			// Returning false lets the view's default long-click handling go on.
			return false;
		}
	}

	FolderAdapter(List<FolderItem> items){
		setItems(items);
	}

	/**
	 * Keeps the caller's list object, so this adapter and ApplyListener share the same
	 * FolderItems; notifyDataSetChanged rebinds every row.
	 */
	void setItems(List<FolderItem> items){
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i){
		// attachToRoot is false because the RecyclerView adds the row itself.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_multi_choise_2, viewGroup, false);
		ItemHolder holder = new ItemHolder(view, this);
		return holder;
	}

	@Override
	public void onBindViewHolder(ItemHolder itemHolder, int position){
		// The checked state is pushed on every bind, because a recycled row still shows the
		// previous item's state.
		FolderItem item = items.get(position);
		itemHolder.bind(item);
		((DLinearLayoutCheckable)itemHolder.itemView).setChecked(item.checked);
	}

	@Override
	public int getItemCount(){
		return items.size();
	}

	@Override
	public boolean onItemLongClick(View view, int position){
		// The new state is the inverse of the pressed row and is set on each matched entry, so
		// children that differed all end up equal.
		boolean checked = !((DLinearLayoutCheckable)view).isChecked();
		String path = items.get(position).path;
		int cnt = 0;
		// toggles the folder and the following entries whose path starts with it
		for(int i = position; i < items.size(); i++, cnt++){
			// Example: long-pressing /music followed by /music/rock, /music/jazz, /other sets the
			// first three and breaks at /other with cnt 3; the plain prefix test would also match
			// /music2.
			if(items.get(i).path.startsWith(path)){
				items.get(i).checked = checked;
			}else{
				break;
			}
		}
		// Rebinds only the rows the loop reached, including the pressed one.
		notifyItemRangeChanged(position, cnt);
		return true;
	}

	@Override
	public void onItemClick(View view, int position){
		// Sets both the view and the model, so no notify call or rebind is needed.
		DLinearLayoutCheckable v = (DLinearLayoutCheckable)view;
		boolean checked = !v.isChecked();
		v.setChecked(checked);
		items.get(position).checked = checked;
	}
}
