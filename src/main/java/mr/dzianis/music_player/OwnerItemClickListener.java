/*
 * Translates a clicked list position into the string at the same index of items and passes it to
 * the owner's controller; positions must stay within the array.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

class OwnerItemClickListener implements AdapterView.OnItemClickListener {

    OwnerItemClickListener(PlaylistHost owner, String[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long id) {
        owner.controller.select(items[position]);
    }

    final PlaylistHost owner;

    final String[] items;


}
