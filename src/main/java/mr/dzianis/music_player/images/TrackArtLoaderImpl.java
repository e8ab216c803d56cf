/*
 * Loads square thumbnails for tracks into DThImageView instances from two sources: art embedded in
 * the track's file, cached under albumCacheDir by pathKey, and a fallback for the track's folder,
 * cached under trackCacheDir by folderKey. load shows a memory-cached image or the placeholder and
 * queues a pooled ArtRequest; LoadMessageCallback runs processQueue on a worker HandlerThread,
 * which calls loadInBackground, and DeliverTask applies results on mainHandler's thread. queueLock
 * guards pendingQueue and the pool, and memoryLock guards memoryCache and missingKeys and is
 * shared with bitmapReuser. viewTracker ties each view's load id to the track path it wants, and
 * DeliverTask checks it before showing anything.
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
import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.TrackHashes;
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
public class TrackArtLoaderImpl implements TrackArtLoader
{
    /**
     * Static edge length for thumbnails, rewritten by setup on every construction.
     */
    private static int thumbSize = 1;

    // отметка ключей, для которых изображения нет
    private static final Object missingMarker = new Object();

    private final LinkedQueue pendingQueue = new LinkedQueue();
    private final Object queueLock = new Object();

    /**
     * albumCacheDir holds files named by TrackHashes.pathKey, and trackCacheDir holds files named
     * by folderKey.
     */
    private String albumCacheDir, trackCacheDir;
    private Bitmap placeholder;

    /**
     * Decodes disk-cached files and receives bitmaps removed from TrackArtLruCache; setup builds
     * it with memoryLock.
     */
    BitmapReuser bitmapReuser;
    /**
     * A TrackArtLruCache weighed in bytes; every access in this class holds memoryLock.
     */
    LruCache<String, Bitmap> memoryCache;

    /**
     * Bound to the constructing thread's looper; DeliverTask runs there.
     */
    private Handler mainHandler;
    /**
     * Bound to the worker looper; message 1 makes LoadMessageCallback call processQueue.
     */
    private Handler workerHandler;
    private com.bumptech.glide.request.RequestOptions bitmapDecoder;
    private ObjectPool<ArtRequest> requestPool;
    private com.bumptech.glide.RequestManager client;

    /**
     * Maps each view's load id to the track path it was last asked to show.
     */
    final IntStringMap viewTracker;
    final Object memoryLock;
    /**
     * Missing marks for both pathKey and folderKey; clear leaves them, and only evict removes
     * them.
     */
    private HashMap<String, Object> missingKeys;

    private int counter = 0;

    public TrackArtLoaderImpl()
    {
        // Starts with 10 slots and grows by 3; RequestPool.create means acquire never yields null.
        requestPool = new RequestPool(this, 10, 3);
        viewTracker = new IntStringMap();
        memoryLock = new Object();
        missingKeys = new HashMap<>();

        // Runs after memoryLock is assigned, because BitmapReuser is built with it.
        setup();
    }

    /**
     * Returns Sentinels.MISSING for a marked key, the cached bitmap on a hit, or null when nothing
     * is known; callers compare by identity.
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
     * Sends the MISSING sentinel to missingKeys instead of the LRU cache, which weighs real
     * bitmaps by byte count.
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

    private void setup()
    {
        // The cast truncates before rounding: density 3.0 gives 165 and density 1.5 gives 82 (from
        // 82.5), and that value then goes to LayoutUtils.roundUpToEven.
        thumbSize = LayoutUtils.roundUpToEven((int) (55 * ScreenDensity.getDensity()));
        // Decoder options are built for twice the edge; scaleSquare later reduces results to
        // thumbSize.
        bitmapDecoder = CoverLoader.buildRequestOptions(thumbSize * 2);

        // When there is no external cache path, both directories are relative paths used as they
        // stand.
        String ep = FileUtils.getExternalCachePath();

        if (ep != null)
        {
            albumCacheDir = ep + "cvrss/";
            trackCacheDir = ep + "cvrsa/";
        }
        else
        {
            albumCacheDir = "cvrss/";
            trackCacheDir = "cvrsa/";
        }

        FileUtils.ensureDir(albumCacheDir);
        FileUtils.ensureDir(trackCacheDir);

        bitmapReuser = new BitmapReuser(thumbSize, 40, memoryLock);

        // 3 * 1024 * 1024 = 3,145,728 bytes as measured by sizeOf. At 4 bytes per pixel, a 166 by
        // 166 thumbnail takes 110,224 bytes, so about 28 fit.
        memoryCache = new TrackArtLruCache(this, 3 * 1024 * 1024, true);

        mainHandler = new Handler();
        HandlerThread thread = new HandlerThread("DCI_Thread");
        thread.start();

        workerHandler = new Handler(thread.getLooper(), new LoadMessageCallback(this));

        this.client = com.bumptech.glide.Glide.with(App.getContext());
    }

    /**
     * Polls until the queue is empty. Under queueLock it copies each request's fields and returns
     * the request to the pool, so load may reuse the object during decoding. Loading runs outside
     * the lock, so load and cancel do not wait for disk or decode work.
     */
    final void processQueue()
    {
        while (true)
        {
            int targetViewId;
            String path, folder, genre;
            WeakReference<View> viewRef;
            TrackHashes info;

            synchronized (queueLock)
            {
                ArtRequest existing = (ArtRequest) pendingQueue.poll();

                if (existing == null)
                {
                    return;
                }

                targetViewId = existing.viewId;
                path = existing.path;
                folder = existing.folder;
                genre = existing.genre;
                viewRef = existing.viewRef;
                info = existing.info;

                // Released before loading, so nothing reads the request after this line.
                requestPool.release(existing);
            }

            loadInBackground(targetViewId, path, folder, genre, viewRef, info);
        }
    }

    @Override
    public void setPlaceholder(Context app, int id)
    {
        Bitmap scale;
        // Scaled to thumbSize by thumbSize, which setup has already set during construction.
        scale = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(app.getResources(), id), thumbSize, thumbSize, true);
        placeholder = scale;
    }

    @Override
    public void load(View view, Track track)
    {
        // Any view passed here must be a DThImageView, since this cast throws ClassCastException
        // for any other type.
        DThImageView imageView = (DThImageView) view;
        int viewId = imageView.getLoadId();

        // Must equal the key later passed to deliver (path, taken from track.getPath() in
        // ArtRequest.set), or DeliverTask drops the result.
        viewTracker.put(viewId, track.getPath());
        // The bitmap the view shows now goes to memoryCache.release before it is replaced.
        releaseBitmap(imageView);

        // Both keys come from this one TrackHashes: pathKey for the track's own art and folderKey
        // for its fallback.
        TrackHashes info = new TrackHashes(track);

        Bitmap bitmap = getBitmap(info.pathKey);

        boolean needLoad = true;

        // null means nothing is known, so the placeholder is shown and a load is queued. A real
        // bitmap is shown with no load. MISSING lets the folder art decide.
        if (bitmap == null)
        {
            imageView.showPlaceholder(placeholder, 0);
        }
        else if (bitmap != Sentinels.MISSING)
        {
            imageView.setImage(bitmap, 0L);
            needLoad = false;
        }
        else
        {
            // The folder key decides here: a real bitmap is shown and MISSING shows the
            // placeholder, both without a load. null queues a load, and the worker then tries the
            // track's own art again before the folder.
            bitmap = getBitmap(info.folderKey);

            if (bitmap != null)
            {
                if (bitmap == Sentinels.MISSING)
                {
                    imageView.showPlaceholder(placeholder, 0);
                }
                else
                {
                    imageView.setImage(bitmap, 0L);
                }

                needLoad = false;
            }
            else
            {
                imageView.showPlaceholder(placeholder, 0);
            }
        }

        if (!needLoad)
        {
            return;
        }

        synchronized (queueLock)
        {
            // A request still queued for this view is taken out and reused, so the view is never
            // queued twice.
            ArtRequest existing = (ArtRequest) pendingQueue.removeById(viewId);

            if (existing == null)
            {
                existing = requestPool.acquire();
            }

            // set copies path, folder and genre from the track, so a later change to the track
            // does not reach the request.
            pendingQueue.push(existing.set(viewId, track, new WeakReference(imageView), info));
        }

        // Removing any waiting message 1 before sending leaves exactly one of them in the worker's
        // queue.
        workerHandler.removeMessages(1);
        workerHandler.sendEmptyMessage(1);
    }

    /**
     * Takes a still-queued request for the view out of the queue and returns it to the pool,
     * forgets the view's path and releases its bitmap. A request processQueue has already taken
     * keeps running, and DeliverTask then finds the view untracked.
     */
    @Override
    public void cancel(View view)
    {
        DThImageView imageView = (DThImageView) view;
        int viewId = imageView.getLoadId();

        synchronized (queueLock)
        {
            ArtRequest pending = (ArtRequest) pendingQueue.removeById(viewId);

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
     * Deletes both disk files and drops both missing marks and memory entries for the track's
     * pathKey and folderKey, so the next load searches again.
     */
    @Override
    public void evict(Track track)
    {
        TrackHashes info = new TrackHashes(track);

        FileUtils.deletePathRetry(albumCacheDir + info.pathKey);
        FileUtils.deletePathRetry(trackCacheDir + info.folderKey);

        synchronized (memoryLock)
        {
            missingKeys.remove(info.pathKey);
            memoryCache.remove(info.pathKey);

            missingKeys.remove(info.folderKey);
            memoryCache.remove(info.folderKey);
        }
    }

    /**
     * Removes any waiting message 1, untracks every view, returns queued requests to the pool and
     * empties the memory cache. Results still in flight are then dropped by DeliverTask.
     */
    @Override
    public void clear()
    {
        workerHandler.removeMessages(1);

        viewTracker.clear();

        synchronized (queueLock)
        {
            while (true)
            {
                ArtRequest pending = (ArtRequest) pendingQueue.poll();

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
     * Returns at once if the view has been collected or its load id has changed. Unlike load, it
     * does not check memory for pathKey and starts with the disk file.
     */
    private void loadInBackground(final int targetViewId, String path, String folder, String genre, WeakReference<View> viewRef, TrackHashes info)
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

        Bitmap result;

        String cachedPath = albumCacheDir + info.pathKey;

        File cacheFile = new File(cachedPath);
        // An empty file written by an earlier failed search also exists, so it too is passed to
        // decodeFile.
        boolean isCached = cacheFile.exists();

        if (isCached)
        {
            result = bitmapReuser.decodeFile(cacheFile, cachedPath);
        }
        else
        {
            byte[] data = AlbumArtUtils.getArtwork(path);

            // emptyBytes, matched by identity, gives null without writing any file. Null data
            // reaches saveBitmap with a null bitmap, which leaves an empty file at cachedPath.
            if (data == AlbumArtUtils.emptyBytes)
            {
                result = null;
            }
            else
            {
                Bitmap resizedBitmap = null;

                if (data != null)
                {
                    Bitmap bitmap;

                    bitmap = CoverLoader.loadBitmap(client, data, bitmapDecoder);

                    resizedBitmap = BitmapUtils.scaleSquare(bitmap, thumbSize);
                }

                result = BitmapSaver.saveBitmap(cachedPath, resizedBitmap);
            }
        }

        if (result != null)
        {
            putBitmap(info.pathKey, result);

            // место загрузки в кэш
            // на экран уже могло прийти более свежее изображение
            // потому сюда нет смысла проверять довить остановку загрузки
            deliver(viewRef, result, targetViewId, path);
        }
        else
        {
            // The track's own art failed, so pathKey is marked missing and the folder art is tried
            // next: memory first, then the disk file, then decodeBitmap.
            putBitmap(info.pathKey, Sentinels.MISSING);

            String artCacheFile = trackCacheDir + info.folderKey;

            // A MISSING folder mark ends the call with nothing delivered, so the view keeps its
            // placeholder.
            result = getBitmap(info.folderKey);

            if (result != null)
            {
                if (result != Sentinels.MISSING)
                {
                    // Folder art is delivered under the track path, not folderKey, so
                    // DeliverTask's tracker check passes for the fallback too.
                    deliver(viewRef, result, targetViewId, path);
                }
            }
            else
            {
                File artCacheFile1 = new File(artCacheFile);
                boolean isCached1 = artCacheFile1.exists();

                // With no folder file on disk, decodeBitmap is called with folder and genre, and
                // the result is scaled and written by saveBitmap. A null scaled bitmap leaves an
                // empty file, which later exists() checks count as cached.
                result = isCached1
                        ?
                        bitmapReuser.decodeFile(artCacheFile1, artCacheFile)
                        :
                        BitmapSaver.saveBitmap(
                                artCacheFile,
                                BitmapUtils.scaleSquare(AlbumArtUtils.decodeBitmap(folder, genre, client, bitmapDecoder), thumbSize));

                if (result != null)
                {
                    putBitmap(info.folderKey, result);

                    deliver(viewRef, result, targetViewId, path);
                }
                else
                {
                    // Marked missing, so any view whose own art is also missing shows only the
                    // placeholder until evict.
                    putBitmap(info.folderKey, Sentinels.MISSING);
                }
            }
        }
    }

    /**
     * Posts a DeliverTask with the view reference, load id, track path and bitmap to mainHandler.
     */
    private void deliver(WeakReference<View> viewRef, Bitmap result, int targetViewId, String key)
    {
        mainHandler.post(new DeliverTask(this, viewRef, targetViewId, key, result));
    }
}
