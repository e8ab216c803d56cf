/*
 * Keeps one track's cover art at several sizes for the now-playing screen, the notification, two
 * widgets, a shared slot, the lock screen and a blurred backdrop. Each slot is identified by a bit
 * mask: 1, 2, 32, 64, 128, 256 or 512. Callers register a track and a slot through setTrackPaths,
 * which records a request bit, bumps the track key's version and posts message 2 to a background
 * HandlerThread. refreshArt decodes the source image once per version, then loops over
 * nextSlotToGenerate to scale slots in priority order and broadcasts an intent per slot; receivers
 * fetch results with getBitmap. When no art is found, the slots fall back to a bundled
 * placeholder.
 */
package mr.dzianis.music_player.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;

import mr.dzianis.music_player.ActivityLock;
import mr.dzianis.music_player.App;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ServiceMusic;
import mr.dzianis.music_player.track.Track;

public class ArtworkCache {

    // ----- filter constants -----
    public static final String mainAction = PackageNames.withAppPackage("a.c.r.main");
    public static final String notificationAction = PackageNames.withAppPackage("a.c.r.notification");
    public static final String widgetAction1 = PackageNames.withAppPackage("a.c.r.widget.1");
    public static final String widgetAction4 = PackageNames.withAppPackage("a.c.r.widget.4");
    public static final String sharedAction = PackageNames.withAppPackage("a.c.r.shared");
    public static final String locksAction =  PackageNames.withAppPackage("a.c.r.locks");
    public static final String updateAction = PackageNames.withAppPackage("a.c.update.r");
    /**
     * Guards writes to requestedMask and generatedMask and the reads in getBitmap; it is static,
     * so all instances share it.
     */
    private static final Object lock= new Object();

    /**
     * Identifies the track whose art is cached. version rises on every update, and work captured
     * under an older version is dropped through isCurrent. copy() does not carry the version over.
     */
    public static class TrackKey {
        String path;
        String genre;
        String album;
        private long version;

        TrackKey() { reset(); }

        void reset() { path = ""; genre = ""; album = ""; }

        TrackKey copy() { return new TrackKey(path, genre, album); }

        long getVersion() { return version; }

        void update(String path, String genre, String album) {
            this.path = path; this.genre = genre; this.album = album; version++;
        }

        TrackKey(String path, String genre, String album) {
            this.path = path; this.genre = genre; this.album = album;
        }

        /**
         * Returns 1 when genre or album differ, -1 when only the path differs within the same
         * genre and album, and 0 when all three match. genre and album must be non-null, since
         * equals is called on them.
         */
        int compare(String path, String genre, String album) {
            if (!genre.equals(this.genre) || !album.equals(this.album)) return 1;
            return path.equals(this.path) ? 0 : -1;
        }
    }

    // ----- sizes -----
    private int mainSize = 1;
    private int notificationSize = 0;
    private int notificationSmallSize = 0;
    private int widget4Size = 1;
    private int widget1Size = 1;
    private int sharedSize = 0;
    private int lockSize = 0;
    /**
     * Largest of the main, large-widget, shared and lock sizes after clamping. The source image is
     * decoded at this size so that each of those slots can be scaled from it.
     */
    private int maxSize;

    // ----- task flags -----
    private int requestedMask = 0;
    private int generatedMask = 0;

    private boolean sizesEqual = false;

    // ----- source bitmaps per slot (before scaling) -----
    private Bitmap mainSource;
    private Bitmap notificationSource;
    private Bitmap notificationSmallSource;
    private Bitmap widget4Source;
    private Bitmap widget1Source;
    private Bitmap sharedSource;
    private Bitmap lockSource;

    /**
     * Bitmaps generated for the current track; getBitmap hands one out only while its bit is set
     * in generatedMask.
     */
    private Bitmap mainArt;
    private Bitmap notificationArt;
    private Bitmap notificationSmallArt;
    private Bitmap widget4Art;
    private Bitmap widget1Art;
    private Bitmap sharedArt;
    private Bitmap lockArt;
    private Bitmap blurredArt;
    private final TrackKey trackState = new TrackKey();
    private Bitmap placeholderBitmap;
    private Handler handler;
    private com.bumptech.glide.RequestManager imageLoader;

    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int playerMode = -1;
    private Bitmap currentArt;
    private boolean hasEmbeddedArt = false;
    /**
     * Version of trackState for which currentArt was last decoded; the value -1 makes the first
     * refreshArt decode.
     */
    private long lastVersion = -1;
    private DisplayMetrics displayMetrics;
    private Context context;
    private boolean mainPending;
    private boolean widget1Pending;
    private boolean widget4Pending;
    private boolean lockPending;

    /**
     * Previous key, saved when only the path changed within the same genre and album. While it is
     * set, refreshArt keeps the old art unless the new file has its own embedded picture.
     */
    private TrackKey pendingState;
    /**
     * When false, nextSlotToGenerate serves only shared-slot requests.
     */
    private boolean active;

    // ----- constructor -----
    public ArtworkCache(Context context) {
        this.context = context;
        initialize(context);
    }

    /**
     * Order matters here: computeSizes needs displayMetrics, and computeSizes must run before
     * loadSources because the large-widget placeholder is scaled to widget4Size.
     */
    public void initialize(Context context){
        displayMetrics = context.getResources().getDisplayMetrics();
        computeSizes(context);

        HandlerThread handlerThread = new HandlerThread("MC_Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new MessageCallback(this));
        imageLoader = Glide.with(App.getContext());
        loadSources(); // loads placeholder into sources

        active = App.isForeground();
        // overlay for blur effect
        overlayPaint.setColor(0x90000000);
    }

    /**
     * Recomputes sizes and invalidates generated slots without bumping the track version.
     * refreshArt therefore keeps currentArt, decoded at the previous maxSize, and only rescales
     * it.
     */
    public void reset(Context context) {
        computeSizes(context);
        generatedMask = 0;
        publishSlots();
    }

    /**
     * Bumping the version with unchanged values and dropping pendingState sends the next
     * refreshArt down the full decode path, so the file is re-read at the newly computed maxSize.
     */
    public void reload(Context context) {
        trackState.update(trackState.path, trackState.genre, trackState.album);
        pendingState = null;
        computeSizes(context);
        generatedMask = 0;
        publishSlots();
    }

    /**
     * Each slot that held a bitmap is re-requested before the bitmaps are cleared, so the next
     * pass regenerates exactly those slots. The update broadcast tells receivers that their images
     * are gone. Removing message 2 before sending it keeps at most one in the queue.
     */
    private void publishSlots() {
        if (mainArt!=null) setRequested(1, true);
        if (notificationArt!=null) setRequested(2, true);
        if (widget4Art!=null) setRequested(64, true);
        if (widget1Art!=null) setRequested(32, true);
        if (sharedArt!=null) setRequested(128, true);
        if (lockArt!=null) setRequested(256, true);
        mainArt = null;
        notificationArt = null;
        notificationSmallArt = null;
        widget4Art = null;
        widget1Art = null;
        sharedArt = null;
        lockArt = null;
        App.broadcast(new Intent(updateAction));
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }

    /**
     * Style 0 uses the longer screen side; any other style uses the shorter side minus 32dp. For
     * 1080x2340 at density 3, that gives 2340 or 1080 - 96 = 984.
     */
    private void computeDisplaySize() {
        if (AppPrefs.getNowPlayingStyle() == 0) {
            mainSize = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
            int pad = (int) (32f * ScreenDensity.getDensity());
            mainSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - pad;
        }
    }

    // ----- size calculation -----
    private void computeSizes(Context context) {
        computeDisplaySize();
        widget4Size = LayoutUtils.getMaxCoverSize(context);
        // At density 3 this is (int)(399.6 + 0.5) = 400, before the even rounding.
        notificationSize = ((int) (133.20001f * ScreenDensity.getDensity() + .5f));
        notificationSize = LayoutUtils.roundUpToEven(notificationSize);
        widget1Size = ((int) (68 * ScreenDensity.getDensity()));
        widget1Size = LayoutUtils.roundUpToEven(widget1Size);
        notificationSmallSize = ((int) (64 * ScreenDensity.getDensity()));
        notificationSmallSize = LayoutUtils.roundUpToEven(notificationSmallSize);
        lockSize = ActivityLock.computeCoverSize(ScreenDensity.getDensity(), displayMetrics.widthPixels, displayMetrics.heightPixels);
        // In style 1 the lock cover is at least as large as the main cover.
        if (AppPrefs.getNowPlayingStyle() == 1) lockSize = Math.max(mainSize, lockSize);
        int dpThreshold = (int) (320f * ScreenDensity.getDensity());
        // Rounds 320dp down to a multiple of 10, so 845 becomes 840.
        sharedSize = dpThreshold - dpThreshold % 10;
        sizesEqual = sharedSize == widget4Size;
        computeMaxSize();
    }

    /**
     * Caps every size at a limit set by the covers-quality preference. Quality 0 gives mn, the
     * shorter side capped at 600. A quality equal to getSampleSize() (2) gives the longer side;
     * any other value gives mn + (delta / 2) * quality. For 1080x2340 at quality 1: mn = 600, mx =
     * 2340, delta = 1740, so the limit is 600 + 870 = 1470. An odd limit is raised by one, so 1469
     * becomes 1470.
     */
    private void computeMaxSize() {
        int mn = Math.min(600, Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
        int mx = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int delta = mx - mn;
        int coversQuality = AppPrefs.getCoversQuality();
        int effectiveMax = coversQuality == 0 ? mn :
                coversQuality == getSampleSize() ? mx :
                        mn + (delta / getSampleSize()) * coversQuality;
        if (effectiveMax % 2 != 0) effectiveMax++;
        if (mainSize > effectiveMax) mainSize = effectiveMax;
        if (notificationSize > effectiveMax) notificationSize = effectiveMax;
        if (notificationSmallSize > effectiveMax) notificationSmallSize = effectiveMax;
        if (widget4Size > effectiveMax) widget4Size = effectiveMax;
        if (widget1Size > effectiveMax) widget1Size = effectiveMax;
        if (sharedSize > effectiveMax) sharedSize = effectiveMax;
        if (lockSize > effectiveMax) lockSize = effectiveMax;
        // The notification and small-widget sizes are left out of the maximum.
        maxSize = Math.max(Math.max(mainSize, widget4Size), Math.max(sharedSize, lockSize));
    }

    /**
     * Runs when there is no decoded art. It points every slot except the blurred one at its
     * placeholder source, marks it generated and broadcasts it, so waiting receivers get the
     * placeholder instead of nothing.
     */
    private void applySources() {
        mainArt = mainSource;
        markGenerated(1);
        broadcastSlot(1);

        notificationArt = notificationSource;
        notificationSmallArt = notificationSmallSource;
        markGenerated(2);
        broadcastSlot(2);

        widget1Art = widget1Source;
        markGenerated(32);
        broadcastSlot(32);

        widget4Art = widget4Source;
        markGenerated(64);
        broadcastSlot(64);

        sharedArt = sharedSource;
        markGenerated(128);
        broadcastSlot(128);

        lockArt = lockSource;
        markGenerated(256);
        broadcastSlot(256);
    }

    /**
     * Decodes the source only when the track version has changed since the last pass. It then
     * either publishes placeholders or generates slots until nextSlotToGenerate returns 0.
     */
    final void refreshArt() {
        long freshVersion = trackState.getVersion();
        if (freshVersion != lastVersion) {
            // Same genre and album with a new path: the new file's embedded picture is tried
            // first. Only when one is found are the old slot bitmaps dropped and the old source
            // recycled; otherwise the previous art stays in use for the new track.
            if (pendingState != null) {
                Bitmap cachedArt = currentArt;
                boolean cachedHasArt = hasEmbeddedArt;
                hasEmbeddedArt = false;
                currentArt = null;
                Bitmap newBitmap = AlbumArtUtils.decodeBitmap(trackState.path, maxSize);
                if (newBitmap != null) {
                    currentArt = newBitmap;
                    hasEmbeddedArt = true;
                    mainArt = null;
                    notificationArt = null;
                    notificationSmallArt = null;
                    widget4Art = null;
                    widget1Art = null;
                    sharedArt = null;
                    lockArt = null;
                    blurredArt = null;
                    if (cachedArt != null) BitmapUtils.recycleLater(cachedArt);
                } else {
                    currentArt = cachedArt;
                    hasEmbeddedArt = cachedHasArt;
                }
                pendingState = null;
            } else {
                // Full reload: the old source is recycled first and then the embedded picture is
                // tried. If that fails, a cover image is looked up from the file's folder and
                // genre.
                Bitmap oldBitmap = currentArt;
                currentArt = null;
                if (oldBitmap != null) BitmapUtils.recycleLater(oldBitmap);
                hasEmbeddedArt = false;
                Bitmap newBitmap = AlbumArtUtils.decodeBitmap(trackState.path, maxSize);
                if (newBitmap != null) {
                    currentArt = newBitmap;
                    hasEmbeddedArt = true;
                } else {
                    // The folder passed on is the part of the path before the last occurrence of
                    // the searched character. A path without that character skips the lookup and
                    // leaves currentArt null.
                    int lastSlash = trackState.path.lastIndexOf(47);
                    if (lastSlash > -1) {
                        Uri coverUri = AlbumArtUtils.findCoverUri(trackState.path.substring(0, lastSlash), trackState.genre);
                        if (coverUri != null) {
                            currentArt = loadImage(coverUri, maxSize);
                        }
                    }
                }
            }
            // Pending flags belong to the proactive work of the previous version; clearing them
            // stops them from holding back a broadcast for the new version.
            clearPending();
            lastVersion = freshVersion;
        }

        Bitmap ctx = currentArt;
        if (ctx == null) {
            applySources();
        } else {
            int slot;
            while ((slot = nextSlotToGenerate(freshVersion)) != 0) {
                generateSlot(slot, freshVersion, ctx);
            }
        }
    }

    private void clearPending() {
        mainPending = false;
        widget1Pending = false;
        widget4Pending = false;
        lockPending = false;
    }

    public static int getSampleSize() {
        return 2;
    }

    private Bitmap loadPlaceholder(Context context) {
        if (placeholderBitmap == null) {
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mezzo_512_21);
        }
        return placeholderBitmap;
    }

    // ----- source information -----
    private void loadSources() {
        // All sources share the one decoded placeholder. Only the large widget gets a scaled copy,
        // and only when the placeholder exceeds widget4Size in either dimension; the small widget
        // reuses that copy. If decoding fails, every source stays null.
        Bitmap base = loadPlaceholder(context);
        if (base == null) return;

        mainSource = base;
        notificationSource = base;
        notificationSmallSource = notificationSource;
        widget4Source = (base.getHeight() <= widget4Size && base.getWidth() <= widget4Size)
                ? base : scaleBitmap(base, widget4Size, "Placeholder");
        widget1Source = widget4Source;
        sharedSource = base;
        lockSource = base;
    }

    /**
     * Slot bits: 1 main, 2 notification (its two bitmaps are read as 4 and 8 in getBitmap), 32
     * small widget, 64 large widget, 128 shared, 256 lock, 512 blurred.
     */
    private void markGenerated(int mask) { synchronized (lock) { generatedMask |= mask; } }
    private boolean isGenerated(int mask) { return (mask & generatedMask) != 0; }
    private boolean isRequested(int mask) { return (mask & requestedMask) != 0; }

    public void setTrackFor(int slot, Track track) {
        setTrackPaths(slot, track.getPath(), track.genre, track.album);
    }

    public void setTrackPaths(int slot, String path, String genre, String album) {
        // A null or empty path only re-broadcasts the slot; getBitmap with such a path returns the
        // placeholder source.
        if (path == null || path.isEmpty()) {
            broadcastSlot(slot);
            return;
        }
        int changeType = trackState.compare(path, genre, album);
        // If the current art came from the file's own embedded picture, it cannot stand in for a
        // sibling track, so a change of path only is promoted to a full change.
        if (changeType == -1 && hasEmbeddedArt) changeType = 1;
        switch (changeType) {
            case 0:
                // Art for this exact track is ready, so it is broadcast and nothing is scheduled;
                // otherwise the code falls through and requests it.
                if (isGenerated(slot)) {
                    broadcastSlot(slot);
                    return;
                }
                break;
            case -1:
                // The old key is kept for refreshArt. The bitmaps stay in place and only the masks
                // are cleared, so the old album art can serve the new path.
                pendingState = trackState.copy();
                trackState.update(path, genre, album);
                generatedMask = 0;
                requestedMask = 0;
                break;
            case 1:
                trackState.update(path, genre, album);
                clearAll();
                break;
        }
        // The request bit is set after any clearing above, so it survives. Message 2 is replaced,
        // not queued twice.
        setRequested(slot, true);
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }


    private void setRequested(int mask, boolean flag) {
        synchronized (lock) {
            requestedMask = flag ? (requestedMask | mask) : (requestedMask & ~mask);
        }
    }

    /**
     * Clears the request bit and returns the mask, so nextSlotToGenerate can pick and consume a
     * slot in one return.
     */
    private int consumeRequest(int mask) {
        setRequested(mask, false);
        return mask;
    }

    private Bitmap scaleBitmap(Bitmap source, int size, String info) {
        System.currentTimeMillis();
        Bitmap scaled = BitmapUtils.scaleBitmap(source, size, size, false);
        return scaled;
    }

    /**
     * Scales in two steps, first to twice the target size and then to the target. The intermediate
     * is recycled in the second step only when it is not the source object itself; recycling the
     * source would destroy it.
     */
    private Bitmap scaleDown(Bitmap source, int size, String info) {
        Bitmap intermediate = scaleBitmap(source, size * 2, info);
        boolean recycle = intermediate != source;
        return BitmapUtils.scaleBitmap(intermediate, size, size, recycle);
    }

    /**
     * Returns the bitmap generated for a slot if it belongs to the given track.
     */
    public Bitmap getBitmapFor(int mask, Track track) {
        return getBitmap(mask, track.getPath());
    }

    /**
     * A null or empty path returns the slot's placeholder source. A different path returns null,
     * so a receiver never gets another track's art. Masks 4 and 8 are the two notification
     * bitmaps, and both depend on bit 2.
     */
    public Bitmap getBitmap(int mask, String path) {
        synchronized (lock) {
            if (path == null || path.isEmpty()) return getSlotBitmap(mask);
            if (!trackState.path.equals(path)) return null;
            switch (mask) {
                case 1: return isGenerated(mask) ? mainArt : null;
                case 4: return isGenerated(2) ? notificationArt : null;
                case 8: return isGenerated(2) ? notificationSmallArt : null;
                case 64: return isGenerated(mask) ? widget4Art : null;
                case 32: return isGenerated(mask) ? widget1Art : null;
                case 128: return isGenerated(mask) ? sharedArt : null;
                case 256: return isGenerated(mask) ? lockArt : null;
                case 512: return isGenerated(mask) ? blurredArt : null;
                default: return null;
            }
        }
    }

    /**
     * Schedules a pass after 555 ms, replacing any pass already queued.
     */
    public void activate() {
        active = true;
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 555);
    }

    /** While the service plays with no screen up, the cache stays active for the notification and widgets. */
    public void deactivate() {
        if (App.isServiceOnly() && ServiceMusic.isPlaying()) activate(); else active = false;
    }

    public void setPlayerMode(int playerMode) {
        this.playerMode = playerMode;
    }

    private void clearAll() {
        generatedMask = 0;
        requestedMask = 0;
        mainArt = null;
        notificationArt = null;
        notificationSmallArt = null;
        widget4Art = null;
        widget1Art = null;
        sharedArt = null;
        lockArt = null;
        blurredArt = null;
    }

    /**
     * Resetting the key to empty strings means the next setTrackPaths with a non-empty path never
     * compares as unchanged.
     */
    public void clear() {
        clearAll();
        trackState.reset();
    }

    private Bitmap loadImage(Object path, int size) {
        return CoverLoader.loadBitmap(imageLoader, path, size);
    }

    /**
     * Only masks 1, 2, 32, 64, 128 and 256 have an action. Any other mask, such as 512 or the
     * notification sub-masks 4 and 8, sends nothing.
     */
    private void broadcastSlot(int mask) {
        String action;
        switch (mask) {
            case 1: action = mainAction; break;
            case 2: action = notificationAction; break;
            case 64: action = widgetAction4; break;
            case 128: action = sharedAction; break;
            case 256: action = locksAction; break;
            case 32: action = widgetAction1; break;
            default: return;
        }
        App.broadcast(new Intent(action));
    }

    /**
     * Size 0 gives null, which ensureSlot then replaces with the placeholder. A slot already
     * generated at the same pixel size is reused instead of rescaling; for example, the shared
     * slot takes widget4Art when sharedSize equals widget4Size.
     */
    private Bitmap getSizedBitmap(Bitmap source, int size, String info) {
        if (size == 0) return null;
        Bitmap existing = findSlotBySize(size);
        return existing != null ? existing : scaleBitmap(source, size, info);
    }

    private Bitmap findSlotBySize(int size) {
        if (size == mainSize && isGenerated(1)) return mainArt;
        if (size == notificationSize && isGenerated(4)) return notificationArt;
        if (size == widget4Size && isGenerated(64)) return widget4Art;
        if (size == sharedSize && isGenerated(128)) return sharedArt;
        if (size == lockSize && isGenerated(256)) return lockArt;
        return null;
    }

    private Bitmap getSlotBitmap(int slot) {
        switch (slot) {
            case 1: return mainSource;
            case 4: return notificationSource;
            case 8: return notificationSmallSource;
            case 64: return widget4Source;
            case 32: return widget1Source;
            case 128: return sharedSource;
            case 256: return lockSource;
            default: return null;
        }
    }

    /**
     * Falls back to the slot's placeholder source when generation left the slot null.
     */
    private void ensureSlot(int slot) {
        switch (slot) {
            case 1: if (mainArt == null) mainArt = getSlotBitmap(slot); break;
            case 4: if (notificationArt == null) notificationArt = getSlotBitmap(slot); break;
            case 8: if (notificationSmallArt == null) notificationSmallArt = getSlotBitmap(slot); break;
            case 32: if (widget1Art == null) widget1Art = getSlotBitmap(slot); break;
            case 64: if (widget4Art == null) widget4Art = getSlotBitmap(slot); break;
            case 128: if (sharedArt == null) sharedArt = getSlotBitmap(slot); break;
            case 256: if (lockArt == null) lockArt = getSlotBitmap(slot); break;
        }
    }

    /**
     * Each case scales from srcBitmap and then checks the version. If the track changed during
     * scaling, the result is neither marked nor announced. For slots picked ahead of time (pending
     * flag set), the broadcast goes out only if a request for that slot arrived in the meantime,
     * and that request is consumed; otherwise the bitmap is stored without notice.
     */
    private void generateSlot(int slot, long version, Bitmap srcBitmap) {
        switch (slot) {
            case 1:
                System.currentTimeMillis();
                mainArt = getSizedBitmap(srcBitmap, mainSize, "Main");
                if (!isCurrent(version)) return;
                ensureSlot(1);
                markGenerated(1);
                if (mainPending) {
                    mainPending = false;
                    if (isRequested(1)) setRequested(1, false); else return;
                }
                broadcastSlot(1);
                break;
            case 2:
                System.currentTimeMillis();
                notificationArt = getSizedBitmap(srcBitmap, notificationSize, "Noti");
                if (!isCurrent(version)) return;
                ensureSlot(4);
                System.currentTimeMillis();
                // Modern notifications reuse the large bitmap as the small one; otherwise the
                // small one is scaled down separately.
                if (AppPrefs.isNotiModernEnabled()) {
                    notificationSmallArt = notificationArt;
                } else {
                    notificationSmallArt = scaleDown(srcBitmap, notificationSmallSize, "Noti_s");
                }
                if (!isCurrent(version)) return;
                ensureSlot(8);
                markGenerated(2);
                broadcastSlot(2);
                break;
            case 32:
                System.currentTimeMillis();
                widget1Art = scaleDown(srcBitmap, widget1Size, "Wg_1");
                if (!isCurrent(version)) return;
                ensureSlot(32);
                markGenerated(32);
                if (widget1Pending) {
                    widget1Pending = false;
                    if (isRequested(32)) setRequested(32, false); else return;
                }
                broadcastSlot(32);
                break;
            case 64:
                System.currentTimeMillis();
                widget4Art = getSizedBitmap(srcBitmap, widget4Size, "Wg_4");
                if (!isCurrent(version)) return;
                ensureSlot(64);
                markGenerated(64);
                if (widget4Pending) {
                    widget4Pending = false;
                    if (isRequested(64)) setRequested(64, false); else return;
                }
                broadcastSlot(64);
                break;
            case 128:
                System.currentTimeMillis();
                sharedArt = getSizedBitmap(srcBitmap, sharedSize, "Shrd");
                if (!isCurrent(version)) return;
                ensureSlot(128);
                markGenerated(128);
                broadcastSlot(128);
                break;
            case 256:
                System.currentTimeMillis();
                lockArt = getSizedBitmap(srcBitmap, lockSize, "Lock");
                if (!isCurrent(version)) return;
                ensureSlot(256);
                markGenerated(256);
                if (lockPending) {
                    lockPending = false;
                    if (isRequested(256)) setRequested(256, false); else return;
                }
                broadcastSlot(256);
                break;
            case 512:
                System.currentTimeMillis();
                float w = displayMetrics.widthPixels, h = displayMetrics.heightPixels;

                // small copy with the screen's aspect ratio, longer side 64dp
                int blurHeight = Math.round(64f * ScreenDensity.getDensity());
                int blurWidth;
                if (w < h) {
                    // For 1080x2340 at density 3: height 192 and width (int)(1080 / 2340 * 192) =
                    // 88.
                    blurWidth = (int) (w / h * blurHeight);
                } else {
                    blurWidth = blurHeight;
                    blurHeight = (int) (h / w * blurHeight);
                }
                Bitmap intermediate = BitmapUtils.scaleBitmap(srcBitmap, blurWidth, blurHeight,
                        Bitmap.Config.ARGB_8888, false);
                Canvas canvas = new Canvas(intermediate);
                // Darkens the small copy before blurring it. The blurred slot has no version check
                // and is marked generated but never broadcast.
                canvas.drawRect(0, 0, intermediate.getWidth(), intermediate.getHeight(), overlayPaint);
                canvas.setBitmap(null);
                BitmapBlur.blur(intermediate, 12);
                blurredArt = intermediate;
                markGenerated(512);
                break;
        }
    }

    private boolean isCurrent(long version) {
        return trackState.getVersion() == version;
    }

    /**
     * Picks one slot per call in a fixed priority. It returns 0 when the version is stale, when
     * nothing qualifies, or when only requests outside the active branches remain, such as a lock
     * request while the lock screen is inactive. A 0 ends the refreshArt loop.
     */
    private int nextSlotToGenerate(long version) {
        if (!isCurrent(version)) return 0;

        boolean mainEnabled = App.isScreenVisible(0);
        boolean lockEnabled = App.isScreenVisible(1);

        if (!active) {
            if (isRequested(128)) return consumeRequest(128);
            return 0;
        }

        // In player mode 1, a notification request goes ahead of everything, even the blur.
        if (playerMode == 1 && isRequested(2)) return consumeRequest(2);

        // The blurred backdrop is built unrequested, before any slot below.
        if (!isGenerated(512)) return 512;

        // lock screen slot
        if (ActivityLock.isLockScreenActive()) {
            if (isRequested(256)) return consumeRequest(256);
            // Unrequested slots are built ahead of time and flagged as pending, so generateSlot
            // broadcasts them only if a request arrives meanwhile.
            if (!isGenerated(256)) { lockPending = true; return 256; }
        }

        // widget slots (mode 2)
        if (playerMode == 2 && !mainEnabled) {
            if (isRequested(32)) return consumeRequest(32);
            if (isRequested(64)) return consumeRequest(64);
            if (!isGenerated(32)) { widget1Pending = true; return 32; }
            if (!isGenerated(64)) { widget4Pending = true; return 64; }
        }

        // main slot
        if (mainEnabled) {
            if (isRequested(1)) return consumeRequest(1);
            // The main cover is built ahead of time only while App.isScreenVisible(1) is also
            // true.
            if (!isGenerated(1) && lockEnabled) { mainPending = true; return 1; }
            if (isRequested(2)) return consumeRequest(2);
        }

        // Everything past this point serves only explicit requests.
        if (requestedMask == 0) return 0;

        // fallback
        if (App.isServiceOnly()) {
            if (isRequested(2)) return consumeRequest(2);
            return isRequested(128) ? consumeRequest(128) : 0;
        }
        if (!mainEnabled) {
            if (isRequested(32)) return consumeRequest(32);
            if (isRequested(64)) return consumeRequest(64);
        }
        if (isRequested(2)) return consumeRequest(2);
        if (isRequested(1)) return consumeRequest(1);
        return isRequested(128) ? consumeRequest(128) : 0;
    }
}
