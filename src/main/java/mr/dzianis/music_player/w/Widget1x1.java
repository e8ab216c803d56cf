package mr.dzianis.music_player.w;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.App;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ServiceMusic;
import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.util.ArtworkCache;
import mr.dzianis.music_player.util.NotificationBuilder;

/**
 * The one-cell home-screen widget: the playing track's title, artist and cover (ArtworkCache slot
 * 32), previous, play/pause and next buttons that command the service as the notification's do,
 * and a tap elsewhere opens the app. A playback change asks for the cover; the slot's announcement
 * redraws with it.
 */
public class Widget1x1 extends AppWidgetProvider {
    int slot() {
        return 32;
    }

    String slotAction() {
        return ArtworkCache.widgetAction1;
    }

    int layout() {
        return R.layout.w_1x1;
    }

    /** The 4x1 applies its customisation here. */
    void style(RemoteViews views) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ServiceMusic.ACTION_CHANGED.equals(action)) update(context, true);
        else if (slotAction().equals(action)) update(context, false);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        manager.updateAppWidget(ids, build(context, true));
    }

    /**
     * Redraws every placed widget of this kind. Only a playback change asks for the cover: asking
     * for a built slot announces it again.
     */
    public void update(Context context, boolean askCover) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (ids.length > 0) manager.updateAppWidget(ids, build(context, askCover));
    }

    private RemoteViews build(Context context, boolean askCover) {
        Track track = ServiceMusic.getCurrentTrack();
        RemoteViews views = new RemoteViews(context.getPackageName(), layout());
        views.setTextViewText(R.id.w_title, track != null ? track.album : context.getString(R.string.app_name));
        views.setTextViewText(R.id.w_artist, track != null ? track.artist : "");
        if (track != null) {
            // Placed widgets have the cache build their slots while no screen is up.
            App.getCoverCache().setPlayerMode(2);
            if (askCover) App.getCoverCache().setTrackFor(slot(), track);
            // Until the slot is built the placeholder shows, not the last track's cover.
            Bitmap cover = App.getCoverCache().getBitmapFor(slot(), track);
            if (cover != null) views.setImageViewBitmap(R.id.w_cover, cover);
            else views.setImageViewResource(R.id.w_cover, R.drawable.mezzo_512_21);
        }
        views.setImageViewResource(R.id.w_play, ServiceMusic.isPlaying() ? R.drawable.g_pause_42 : R.drawable.g_play_42);
        ComponentName service = new ComponentName(context, ServiceMusic.class);
        views.setOnClickPendingIntent(R.id.w_prev, NotificationBuilder.createServiceIntent(context, ServiceMusic.ACTION_PREV, service));
        views.setOnClickPendingIntent(R.id.w_play, NotificationBuilder.createServiceIntent(context, ServiceMusic.ACTION_PLAY_PAUSE, service));
        views.setOnClickPendingIntent(R.id.w_next, NotificationBuilder.createServiceIntent(context, ServiceMusic.ACTION_NEXT, service));
        views.setOnClickPendingIntent(R.id.w_bg, PendingIntent.getActivity(context, 0,
                new Intent(context, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT));
        style(views);
        return views;
    }
}
