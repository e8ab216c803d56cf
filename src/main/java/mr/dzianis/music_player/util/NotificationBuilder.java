/*
 * Builds the player's notification on channel "001" from the current track and play state. A
 * preference chooses its form: a MediaStyle notification with action buttons and a cover, or
 * custom RemoteViews layouts, compact and optionally expanded. The pending intents for previous,
 * play/pause, next and quit are created once in the constructor and reused for every build. build
 * stores the track and flags in fields that buildNotification, buildMediaNotification and
 * updateViews then read, so those must run through build. cancel releases the channel.
 */
package mr.dzianis.music_player.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.App;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ServiceMusic;
import mr.dzianis.music_player.track.Track;

/**
 *  Notification Builder
 */
public class NotificationBuilder
{

    private Context context;
    private MediaSessionCompat mediaSession;

    private PendingIntent closeIntent, nextIntent, prevIntent,
            playIntent, openAppIntent;
    private Track track;
    private boolean playing, empty;

    public NotificationBuilder(Context context)
    {
        // Holds the application context rather than the caller's. buildNotification wraps it for
        // the chosen locale on each build.
        this.context = context.getApplicationContext();
        createIntents();
    }

    private void createIntents()
    {
        Context context = this.context;
        ComponentName name = new ComponentName(context, ServiceMusic.class);

        prevIntent = createServiceIntent(context, ServiceMusic.ACTION_PREV, name);
        nextIntent = createServiceIntent(context, ServiceMusic.ACTION_NEXT, name);
        playIntent = createServiceIntent(context, ServiceMusic.ACTION_PLAY_PAUSE, name);
        closeIntent = createServiceIntent(context, ServiceMusic.ACTION_QUIT, name);

        Intent openApp = new Intent(context, ActivityMain.class);
        // FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes its extras.
        openAppIntent = PendingIntent.getActivity(context, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * May stay null. The media notification then gets a null session token.
     */
    public void setMediaSession(MediaSessionCompat mediaSession)
    {
        this.mediaSession = mediaSession;
    }

    /**
     * All these PendingIntents share request code 0. They stay distinct because their actions
     * differ, and extras are not part of the match. From Android O on, this starts ServiceMusic as
     * a foreground service, so the service must call startForeground promptly. The widgets'
     * buttons take the same intents.
     */
    public static PendingIntent createServiceIntent(Context context, String action, ComponentName name)
    {
        Intent intent = new Intent(context, ServiceMusic.class);
        intent.setAction(action);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_extra_sc", 1);
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ?
                PendingIntent.getForegroundService(context, 0, intent, 0) :
                PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * nowPlaying must be non-null even when wasPlaylistEmpty is true, because the artist and the
     * cover are read from it on every path.
     */
    public Notification build(boolean ongoing, Track nowPlaying, boolean isPlaying, boolean wasPlaylistEmpty)
    {
        this.track = nowPlaying;
        this.playing = isPlaying;
        this.empty = wasPlaylistEmpty;

        // The channel is ensured before each build because cancel releases it. Its id must match
        // the "001" given to the builder.
        NotificationChannels.createChannel(context, "001", 0);

        return buildNotification(ongoing);
    }

    private Notification buildNotification(boolean ongoing)
    {
        // The texts in the chosen language (settings): the application's context keeps the system's.
        Context context = AppPrefs.applyLocaleContext(this.context);

        String title = empty ?
                context.getString(R.string.toast_pl_empty) :
                track.album;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "001");

        builder.setSmallIcon(R.drawable.ic_1_3_3_n);
        builder.setContentTitle(title);
        // The artist is set even for an empty playlist, whose title is the empty-playlist message.
        builder.setContentText(track.artist);
        builder.setContentIntent(openAppIntent);
        builder.setOngoing(ongoing);
        builder.setAutoCancel(false);
        builder.setShowWhen(false);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Public visibility shows the full content on the lock screen.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        String packageName = context.getPackageName();

        // The settings made above apply to both forms. Only the layout differs from here on.
        if (AppPrefs.isNotiModernEnabled())
        {
            return buildMediaNotification(builder, context);
        }
        else
        {
            String titleString = empty ? context.getString(R.string.toast_pl_empty) : track.album;

            // For an empty playlist the second line is blank. Otherwise it is the text from
            // TimeFormat.formatTrack.
            String artistString = empty ?
                    "" :
                    TimeFormat.formatTrack(track);

            RemoteViews contentView = new RemoteViews(packageName, R.layout.l_noti_new_2);
            contentView.setTextViewText(R.id.n_title, titleString);
            contentView.setTextViewText(R.id.n_artist, artistString);
            // The compact view shows the close button only when the preference asks for it, and it
            // uses the cover of type 8.
            updateViews(contentView, AppPrefs.isNotiClose(), false);

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                // Below Jelly Bean the view is also set through setContent.
                builder.setContent(contentView);
            }

            builder.setCustomContentView(contentView);

            //// expanded view ////

            if (!AppPrefs.isNotiCompactModeOnly())
            {
                RemoteViews bigView = new RemoteViews(packageName, R.layout.l_noti_new_2_big);
                bigView.setTextViewText(R.id.n_title, titleString);
                bigView.setTextViewText(R.id.n_artist, artistString);
                // The expanded view always shows the close button and uses the cover of type 4.
                updateViews(bigView, true, true);

                builder.setCustomBigContentView(bigView);
            }

            return builder.build();
        }
    }


    /** context is the one in the chosen language that buildNotification made. */
    private Notification buildMediaNotification(NotificationCompat.Builder builder, Context context)
    {
        // Shows pause while playing and play otherwise.
        int playIcon = playing ? R.drawable.g_pause_42 : R.drawable.g_play_42;
        Bitmap artBitmap = App.getCoverCache().getBitmapFor(4, track);

        builder.setSubText(track.genre);
        builder.setLargeIcon(artBitmap);

        builder.addAction(R.drawable.g_skip_previous, context.getString(R.string._prev), prevIntent);
        builder.addAction(playIcon, context.getString(R.string._playpause), playIntent);
        builder.addAction(R.drawable.g_skip_next, context.getString(R.string._next), nextIntent);
        // The spacer keeps quit at action index 4, outside the compact set below.
        builder.addAction(0, "", null); // spacer
        builder.addAction(R.drawable.g_clear, context.getString(R.string._quit), closeIntent);

        MediaStyle mediaStyle = new MediaStyle();
        mediaStyle.setMediaSession(mediaSession != null ? mediaSession.getSessionToken() : null);
        // These indices follow the addAction order above (previous, play/pause, next), so
        // reordering the actions means changing them too.
        mediaStyle.setShowActionsInCompactView(0, 1, 2);

        builder.setStyle(mediaStyle);
        return builder.build();
    }


    private void updateViews(RemoteViews remoteViews, boolean showClose, boolean bigSize)
    {
        remoteViews.setViewVisibility(R.id.n_close, showClose ? View.VISIBLE : View.GONE);

        remoteViews.setInt(R.id.noti_background, "setBackgroundColor",
                AppPrefs.isNotiTransparent() ? 0x00000000 : 0xFF333333);

        int iconsColorFilter = AppPrefs.isNotiLightDark() ?
                Color.BLACK : 0;

        if (playing)
        {
            remoteViews.setImageViewResource(R.id.n_play, R.drawable.g_pause_42);
            // While playing, the play button takes the theme's tint in either theme, instead of
            // the icon filter.
            remoteViews.setInt(R.id.n_play, "setColorFilter", ThemeTint.tintColor);
        }
        else
        {
            remoteViews.setImageViewResource(R.id.n_play, R.drawable.g_play_42);
            remoteViews.setInt(R.id.n_play, "setColorFilter", iconsColorFilter);
        }

        remoteViews.setInt(R.id.n_prev, "setColorFilter", iconsColorFilter);
        remoteViews.setInt(R.id.n_next, "setColorFilter", iconsColorFilter);
        remoteViews.setInt(R.id.n_close, "setColorFilter", iconsColorFilter);

        if (AppPrefs.isNotiLightDark())
        {
            // Dark text for a light background, with the artist line more transparent than the
            // title: alpha 0xAA against 0xDD, and 0x77 against 0xCC in the light branch.
            remoteViews.setTextColor(R.id.n_title, 0xDD000000);
            remoteViews.setTextColor(R.id.n_artist, 0xAA000000);
        }
        else
        {
            remoteViews.setTextColor(R.id.n_title, 0xCCFFFFFF);
            remoteViews.setTextColor(R.id.n_artist, 0x77FFFFFF);
        }

        //// Art section ////

        Bitmap artBitmap = App.getCoverCache().getBitmapFor(
                bigSize ? 4 : 8, track);
        // Uses the cover of type 4 for the expanded view and type 8 for the compact one.
        remoteViews.setImageViewBitmap(R.id.n_art, artBitmap);

        // Each RemoteViews is created fresh, so its clicks must be bound on every build.
        remoteViews.setOnClickPendingIntent(R.id.n_prev, prevIntent);
        remoteViews.setOnClickPendingIntent(R.id.n_play, playIntent);
        remoteViews.setOnClickPendingIntent(R.id.n_next, nextIntent);
        remoteViews.setOnClickPendingIntent(R.id.n_close, closeIntent);
    }


    public void cancel()
    {
        // The next build creates the channel again.
        NotificationChannels.releaseChannel(context, "001");
    }

}
