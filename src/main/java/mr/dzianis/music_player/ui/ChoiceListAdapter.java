package mr.dzianis.music_player.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of DDialog's single-choice lists. The row layout must have a TextView root. When icons is
 * given, row i shows icons[i] (a drawable id, 0 for none) before its text.
 */
class ChoiceListAdapter extends ArrayAdapter<CharSequence> {
    private final DDialog dialog;
    private final int[] icons;

    ChoiceListAdapter(DDialog dialog, Context context, int layoutRes, ArrayList<CharSequence> items, int[] icons) {
        super(context, layoutRes, items);
        this.dialog = dialog;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (icons != null) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(icons[position], 0, 0, 0);
            // dialog.density is 5 dp in pixels
            view.setCompoundDrawablePadding((int) dialog.density);
        }
        return view;
    }
}
