package mr.dzianis.music_player.w;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import mr.dzianis.music_player.App;

/**
 * Home-screen widget helper.
 */
public class WidgetSupport {
    /**
     * True when at least one of this app's widgets is placed on a home screen.
     */
    public static boolean hasWidgets() {
        Context context = App.getContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(context.getPackageName())
                    && manager.getAppWidgetIds(info.provider).length > 0) {
                return true;
            }
        }
        return false;
    }
}
