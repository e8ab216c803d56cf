package mr.dzianis.music_player.images;

import android.content.Context;
import android.view.View;

/**
 * Компонент загрузки изображений альбомов
 * + удаление файла из кэша
 */
public interface ArtLoader
{
    /**
     * Scales the resource to the thumbnail size; call after the loader is constructed.
     */
    void setPlaceholder(Context app, int id);

    void load(View view, String entityId, String caption);

    void cancel(View view);

    /**
     * Removes the cached file and memory entries for this pair, so the next load searches again.
     */
    void evict(String entityId, String caption);

    void clear();
}
