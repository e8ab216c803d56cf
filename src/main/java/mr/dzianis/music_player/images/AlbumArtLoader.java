/*
 * Loads square thumbnails for an entity id and name pair into DThImageView instances. It looks in
 * a memory cache first, then in a disk cache under cacheRoot, then at artwork found through
 * MusicDatabase. load shows a cached image or the placeholder at once and queues a pooled
 * SimpleArtRequest; processQueue and loadInBackground later turn queued requests into bitmaps, and
 * results are posted back through mainHandler. pendingQueue and the pool are guarded by queueLock,
 * while memoryCache and missingKeys are guarded by memoryLock, which bitmapReuser is also given.
 * Keys found to have no image go into missingKeys, and load queues nothing for them until evict
 * removes the mark.
 */
package mr.dzianis.music_player.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import mr.dzianis.music_player.App;
import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.track.ArtCacheKey;
import mr.dzianis.music_player.ui.DThImageView;
import mr.dzianis.music_player.util.AlbumArtUtils;
import mr.dzianis.music_player.util.BitmapUtils;
import mr.dzianis.music_player.util.CoverLoader;
import mr.dzianis.music_player.util.FileUtils;
import mr.dzianis.music_player.util.LayoutUtils;
import mr.dzianis.music_player.util.ScreenDensity;
import mr.dzianis.music_player.util.Sentinels;
import mr.dzianis.music_player.collections.IntStringMap;

/**
 * Компонент загрузки изображений альбомов
 * + удаление файла из кэша
 */
public class AlbumArtLoader implements ArtLoader
{
    /**
     * Static, so init rewrites it on every construction; it is the edge length passed to
     * scaleSquare and scaleBitmap.
     */
    private static int thumbSize = 1;
    // отметка ключей, для которых изображения нет
    private static final Object missingMarker = new Object();

    /**
     * Requests waiting for background loading; read and changed only while queueLock is held.
     */
    private final LinkedQueue pendingQueue = new LinkedQueue();
    private final Object queueLock = new Object();

    /**
     * Directory of disk thumbnails; each file is named by its ArtCacheKey.key.
     */
    private String cacheRoot;
    private Bitmap placeholder;

    /**
     * Decodes disk-cached files in loadInBackground; init builds it with memoryLock.
     */
    BitmapReuser bitmapReuser;
    /**
     * Thumbnails by key; every access in this class happens inside memoryLock.
     */
    LruCache<String, Bitmap> memoryCache;

    /**
     * Created on the constructing thread, so tasks posted to it run on that thread's looper.
     */
    private Handler mainHandler;
    /**
     * Bound to the looper of the HandlerThread started in init; load sends message 1 to it after
     * queuing a request.
     */
    private Handler workerHandler;

    private com.bumptech.glide.request.RequestOptions bitmapDecoder;
    private ObjectPool<SimpleArtRequest> requestPool;
    private com.bumptech.glide.RequestManager client;

    /**
     * Maps each view's load id to the cache key it was last asked to show; cancel and clear drop
     * entries.
     */
    final IntStringMap viewTracker;
    final Object memoryLock;
    /**
     * Keys known to have no image, each mapped to missingMarker. They are kept apart from
     * memoryCache, so evictAll in clear leaves them in place.
     */
    private HashMap<String, Object> missingKeys;

    private int counter = 0;

    public AlbumArtLoader(Context context)
    {
        // The pool starts with 10 slots and grows by 3 whenever a release finds it full.
        requestPool = new SimpleRequestPool(this, 10, 3);
        viewTracker = new IntStringMap();
        memoryLock = new Object();
        missingKeys = new HashMap<>();
        // Runs after memoryLock is assigned, because BitmapReuser is built with it.
        init(context);
    }

    /**
     * Returns Sentinels.MISSING for a key marked missing, the cached bitmap on a hit, or null when
     * nothing is known; callers tell the three apart by identity.
     */
    private Bitmap getBitmap(String key)
    {
        synchronized (memoryLock)
        {
            if (missingKeys.get(key) == missingMarker)
            {
                return Sentinels.MISSING;
            }
            return memoryCache.get(key);
        }
    }

    /**
     * Sends the MISSING sentinel to missingKeys instead of the LRU cache, so the sentinel is never
     * stored or sized as a real bitmap.
     */
    private void putBitmap(String key, Bitmap bitmap)
    {
        synchronized (memoryLock)
        {
            if (bitmap == Sentinels.MISSING)
            {
                missingKeys.put(key, missingMarker);
            }
            else
            {
                memoryCache.put(key, bitmap);
            }
        }
    }

    private void init(Context context)
    {
        Context app = context.getApplicationContext();

        // The cast truncates before rounding: density 2.0 gives 96 and density 1.25 gives 60, and
        // that value is then passed to LayoutUtils.roundUpToEven.
        thumbSize = LayoutUtils.roundUpToEven((int) (48 * ScreenDensity.getDensity()));
        // Decoder options are built for twice the thumbnail edge; scaleSquare later brings each
        // result down to thumbSize.
        bitmapDecoder = CoverLoader.buildRequestOptions(thumbSize * 2);

        // When there is no external cache path, the relative path "ala/" is used as it stands.
        String ep = FileUtils.getExternalCachePath();

        if (ep != null)
        {
            cacheRoot = ep + "ala/";
        }
        else
        {
            cacheRoot = "ala/";
        }

        FileUtils.ensureDir(cacheRoot);

        bitmapReuser = new BitmapReuser(thumbSize, 40, memoryLock);

        BitmapCacheConfig.getMaxSize(app, 2 * 1024 * 1024, 0.1f);

        // 2 * 1024 * 1024 = 2,097,152 is the size limit handed to the cache.
        memoryCache = new AlbumArtLruCache(this, 2 * 1024 * 1024, true);

        mainHandler = new Handler();
        HandlerThread thread = new HandlerThread("DCI_Thread");
        thread.start();

        // Messages sent to workerHandler are handled by a CacheMessageHandler on the new thread.
        workerHandler = new Handler(thread.getLooper(), new CacheMessageHandler(this));

        this.client = com.bumptech.glide.Glide.with(App.getContext());
        // An empty message 0 is sent once here; message 1 is the one that load and clear manage.
        workerHandler.sendEmptyMessage(0);
    }

    @Override
    public void setPlaceholder(Context context, int id)
    {
        Bitmap scale;
        // The resource is scaled to thumbSize by thumbSize, which init has already set during
        // construction.
        scale = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), id), thumbSize, thumbSize, true);

        this.placeholder = scale;
    }

    @Override
    public void load(View view, String entityId, String name)
    {
        // Any view passed here must be a DThImageView, since this cast throws ClassCastException
        // for any other type.
        DThImageView imageView = (DThImageView) view;
        int viewId = imageView.getLoadId();

        ArtCacheKey info = new ArtCacheKey(entityId, name);

        // Records the key this view now wants; a reused view overwrites its earlier key.
        viewTracker.put(viewId, info.key);

        // The bitmap the view shows now goes to memoryCache.release before the new image or
        // placeholder replaces it.
        releaseBitmap(imageView);

        Bitmap bitmap = getBitmap(info.key);

        boolean needLoad = true;

        // null means nothing is known, so the placeholder is shown and a load is queued. A real
        // bitmap is shown at once with no load. MISSING shows the placeholder and skips the load.
        if (bitmap == null)
        {
            imageView.showPlaceholder(placeholder, 0x22FFFFFF);
        }
        else if (bitmap != Sentinels.MISSING)
        {
            imageView.setImage(bitmap, 0L);
            needLoad = false;
        }
        else
        {
            imageView.showPlaceholder(placeholder, 0x22FFFFFF);
            needLoad = false;
        }

        if (needLoad)
        {
            synchronized (queueLock)
            {
                // A request still queued for the same view is taken out and reused, so the view is
                // not queued twice and its old entity is replaced.
                SimpleArtRequest existing = (SimpleArtRequest) pendingQueue.removeById(viewId);

                if (existing == null)
                {
                    existing = requestPool.acquire();
                }

                // set overwrites every field, so a pooled object carries nothing over from its
                // last use.
                pendingQueue.push(existing.set(viewId, entityId, name, new WeakReference(imageView), info));
            }

            // Removing any waiting message 1 before sending leaves exactly one of them in the
            // worker's queue.
            workerHandler.removeMessages(1);
            workerHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Polls until the queue is empty. Under queueLock each request's fields are copied and the
     * request goes back to the pool, so load may reuse the object while this call is still
     * decoding. Loading then runs outside the lock, so load and cancel are not held up by disk or
     * decode work.
     */
    final void processQueue()
    {
        while (true)
        {
            int targetViewId;
            String artUri, albumRaw;
            WeakReference<View> viewRef;
            ArtCacheKey info;

            synchronized (queueLock)
            {
                SimpleArtRequest existing = (SimpleArtRequest) pendingQueue.poll();

                if (existing == null)
                {
                    return;
                }

                targetViewId = existing.viewId;
                // The request's artist field holds the entity id and album holds the name, as set
                // in load.
                artUri = existing.artist;
                albumRaw = existing.album;
                viewRef = existing.viewRef;
                info = existing.info;

                // Released before loading, so nothing reads the request after this line.
                requestPool.release(existing);
            }

            loadInBackground(targetViewId, artUri, albumRaw, viewRef, info);
        }
    }

    /**
     * Takes a still-queued request for the view out of the queue and returns it to the pool,
     * forgets the view's key and releases its bitmap. A request that processQueue has already
     * taken keeps running.
     */
    @Override
    public void cancel(View view)
    {
        DThImageView imageView = (DThImageView) view;
        int viewId = imageView.getLoadId();

        synchronized (queueLock)
        {
            SimpleArtRequest pending = (SimpleArtRequest) pendingQueue.removeById(viewId);

            if (pending != null)
            {
                requestPool.release(pending);
            }
        }

        viewTracker.removeKey(viewId);
        releaseBitmap(imageView);
    }

    /**
     * A view that shows no bitmap is left alone; otherwise its bitmap is handed to
     * memoryCache.release under memoryLock.
     */
    private void releaseBitmap(DThImageView imageView)
    {
        Bitmap currentBitmap = imageView.getImageBitmap();

        if (currentBitmap != null)
        {
            synchronized (memoryLock)
            {
                memoryCache.release(currentBitmap);
            }
        }
    }

    /**
     * Deletes the disk file named by the key and drops its missing mark and memory entry, so the
     * next load for that pair starts a fresh search.
     */
    @Override
    public void evict(String entityId, String folder)
    {
        ArtCacheKey info = new ArtCacheKey(entityId, folder);
        FileUtils.deletePathRetry(cacheRoot + info.key);

        synchronized (memoryLock)
        {
            missingKeys.remove(info.key);
            memoryCache.remove(info.key);
        }
    }

    /**
     * Removes any waiting message 1, returns every queued request to the pool and empties the
     * memory cache. missingKeys and disk files stay, and a request already taken by processQueue
     * still runs to the end.
     */
    @Override
    public void clear()
    {
        viewTracker.clear();

        workerHandler.removeMessages(1);

        synchronized (queueLock)
        {
            while (true)
            {
                SimpleArtRequest pending = (SimpleArtRequest) pendingQueue.poll();

                if (pending == null)
                {
                    break;
                }

                requestPool.release(pending);
            }
        }

        synchronized (memoryLock)
        {
            memoryCache.evictAll();
        }
    }

    /**
     * Returns at once if the view has been collected or its load id has changed since the request
     * was queued.
     */
    private void loadInBackground(final int targetViewId, String artist, String folder, WeakReference<View> viewRef, ArtCacheKey info)
    {
        View view = viewRef.get();

        if (view == null)
        {
            return;
        }

        DThImageView imageView = (DThImageView) view;

        int currentViewId = imageView.getLoadId();

        if (currentViewId != targetViewId)
        {
            return;
        }

        // Checked again because another request for the same key may have filled the cache after
        // this one was queued.
        Bitmap result = getBitmap(info.key);

        if (result == null)
        {
            String cachedPath = cacheRoot + info.key;
            File cacheFile = new File(cachedPath);
            // An empty file left by an earlier failed search also exists, so it too is handed to
            // decodeFile.
            boolean isCached = cacheFile.exists();

            if (isCached)
            {
                result = bitmapReuser.decodeFile(cacheFile, cachedPath);
            }
            else
            {
                // Search order: each URI in entry.folders first, then the embedded artwork of each
                // file in entry.paths. A null entry ends the search with no image.
                MusicDatabase db = MusicDatabase.getInstance(App.getContext());

                MusicDatabase.AlbumSongs entry = db.getAlbumSongs(artist, folder);
                Bitmap resizedBitmap = null;

                if (entry != null)
                {
                    for (String uri : entry.folders)
                    {
                        resizedBitmap = BitmapUtils.scaleSquare(AlbumArtUtils.decodeBitmap(uri, artist, client, bitmapDecoder), thumbSize);

                        if (resizedBitmap != null)
                        {
                            // saveBitmap writes the thumbnail and returns it, or returns null for
                            // zero width or height; the loop stops at the first non-null scaled
                            // bitmap either way.
                            result = BitmapSaver.saveBitmap(cachedPath, resizedBitmap);
                            break;
                        }
                    }

                    // The path search runs only when no folder URI gave a scaled bitmap.
                    if (resizedBitmap == null)
                    {
                        boolean found = false;

                        for (String path : entry.paths)
                        {
                            byte[] data = AlbumArtUtils.getArtwork(path);

                            // emptyBytes is matched by identity and sets found without ending the
                            // search, while null is skipped without setting it.
                            if (data == AlbumArtUtils.emptyBytes)
                            {
                                found = true;
                                continue;
                            }
                            else if (data == null)
                            {
                                continue;
                            }

                            resizedBitmap = BitmapUtils.scaleSquare(CoverLoader.loadBitmap(client, data, bitmapDecoder), thumbSize);

                            if (resizedBitmap != null)
                            {
                                break;
                            }
                        }

                        // Example: for paths a and b, where a gives emptyBytes and b gives null,
                        // found is true and nothing is written. If every path gives null, found
                        // stays false, and saveBitmap writes an empty file for the null bitmap.
                        if (resizedBitmap != null || !found)
                        {
                            result = BitmapSaver.saveBitmap(cachedPath, resizedBitmap);
                        }
                    }
                }
            }

            // A null result also covers a null entry and a cached file that decoded to null.
            if (result != null)
            {
                // Cached before it is delivered, so a load for the same key that arrives meanwhile
                // finds it in memory.
                putBitmap(info.key, result);

                // место загрузки в кэш
                // на экран уже могло прийти более свежее изображение
                // потому сюда нет смысла проверять довить остановку загрузки
                deliver(viewRef, result, targetViewId, info.key);
            }
            else
            {
                // From now on load shows only the placeholder for this key and queues nothing
                // until evict clears the mark.
                putBitmap(info.key, Sentinels.MISSING);
            }
        }
        else
        {
            // MISSING here means an earlier request settled the key with no image, so nothing is
            // delivered.
            if (result == Sentinels.MISSING)
            {
                return;
            }

            deliver(viewRef, result, targetViewId, info.key);
        }
    }

    /**
     * Posts an ImageSetTask with the view reference, load id, key and bitmap to mainHandler, so
     * the view is touched only on that handler's thread.
     */
    private void deliver(WeakReference<View> viewRef, Bitmap result, int targetViewId, String key)
    {
        mainHandler.post(new ImageSetTask(this, viewRef, targetViewId, key, result));
    }
}
