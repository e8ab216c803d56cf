package mr.dzianis.music_player.w;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.ArtworkCache;

/**
 * The 4x1 home-screen widget: the one-cell widget's content in a row, with the cover of slot 64,
 * shown or not and on a dark or light background as customised (p_w4_cover, p_w4_dark).
 */
public class Widget4x1 extends Widget1x1 {
    @Override
    int slot() {
        return 64;
    }

    @Override
    String slotAction() {
        return ArtworkCache.widgetAction4;
    }

    @Override
    int layout() {
        return R.layout.w_4x1;
    }

    /** The colours are the customisation preview's (ActivityWidget.updatePreview). */
    @Override
    void style(RemoteViews views) {
        SharedPreferences prefs = AppPrefs.getPrefs();
        views.setViewVisibility(R.id.w_cover, prefs.getBoolean("p_w4_cover", true) ? View.VISIBLE : View.GONE);
        boolean dark = prefs.getBoolean("p_w4_dark", true);
        views.setInt(R.id.w_bg, "setBackgroundColor", dark ? 0xFF212121 : 0xFFF5F5F5);
        views.setTextColor(R.id.w_title, dark ? 0xFFFFFFFF : 0xFF212121);
        views.setTextColor(R.id.w_artist, dark ? 0xAAFFFFFF : 0xAA212121);
        // A color of 0 leaves the icons untinted, as in the notification.
        int icons = dark ? 0 : Color.BLACK;
        views.setInt(R.id.w_prev, "setColorFilter", icons);
        views.setInt(R.id.w_play, "setColorFilter", icons);
        views.setInt(R.id.w_next, "setColorFilter", icons);
    }
}
