/*
 * Holds dialog entries as three parallel lists that stay the same length because add appends to
 * all three together; one index picks an id, a title and an extra.
 */
package mr.dzianis.music_player.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

public class DialogItems{
	private List<Integer> ids = new ArrayList<>();
	public List<CharSequence> titles = new ArrayList<>();
	public List<Integer> extras = new ArrayList<>();

	public DialogItems add(int id, CharSequence title){
		// Defaults extra to 0.
		return add(id, title, 0);
	}

	public DialogItems add(int id, CharSequence title, int extra){
		ids.add(id);
		titles.add(title);
		extras.add(extra);
		return this;
	}

	public int getId(int index){
		return ids.get(index);
	}

	/**
	 * Returns -1 when no items were added.
	 */
	public int getLastIndex(){
		return titles.size() - 1;
	}
}
