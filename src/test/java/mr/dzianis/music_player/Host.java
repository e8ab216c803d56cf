package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.net.Uri;
import android.preference.Preference;
import android.os.Parcel;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/**
 * The host's part under Robolectric, what the device and Android would give the app: the granted
 * storage permission, the media store with the music folder's files, the player's knowledge of
 * those files, the service created on bind, and the launcher intent.
 */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants storage access and registers the media store stand-in (empty). */
    static void device() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Writes a silent 8 kHz mono WAV of that many seconds into dir and adds it to the media store
     * and the player, as the device's media scanner would. Returns the file.
     */
    static File addSong(File dir, String title, String artist, String album, int seconds) throws IOException {
        dir.mkdirs();
        File file = new File(dir, title.replaceAll("\\W", "_") + ".wav");
        int bytes = 8000 * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + bytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(bytes));
            out.write(new byte[bytes]);
        }
        register(file, title, artist, album, seconds * 1000L);
        return file;
    }

    /** Writes a one-colour picture as a cover beside songs (folder.jpg, or named as their album). */
    static void addCover(File file, int color) throws IOException {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Adds an audio file to the media store and tells the player its duration. */
    static Uri register(File file, String title, String artist, String album, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("duration", durationMs);
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        values.put("is_music", 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The usual small library in dir (Bravo 30 s and Alpha 40 s by Ann on First Album, Charlie 50 s
     * by Bob on Second Album) on a device with the service; then the launched main screen.
     */
    static ActivityMain launchWithSongs(File dir) throws IOException, ClassNotFoundException {
        device();
        addSong(dir, "Bravo", "Ann", "First Album", 30);
        addSong(dir, "Alpha", "Ann", "First Album", 40);
        addSong(dir, "Charlie", "Bob", "Second Album", 50);
        service();
        return (ActivityMain) launch();
    }

    /** Two 30 s songs in order (Alpha by Ann, Bravo by Bob, on First) on a device, shuffle off; then the service. */
    static ServiceMusic serviceWithTwoSongs(File dir) throws IOException {
        device();
        addSong(dir, "Alpha", "Ann", "First", 30);
        addSong(dir, "Bravo", "Bob", "First", 30);
        mr.dzianis.music_player.util.AppPrefs.setShuffleMode(false);
        return service();
    }

    /** Creates the music service as Android does on the first bind, and hands its binder to binders. */
    static ServiceMusic service() {
        ServiceMusic service = Robolectric.buildService(ServiceMusic.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), ServiceMusic.class), service.onBind(null));
        return service;
    }

    /** Starts the activity that the manifest's launcher intent names, and lets the main looper run. */
    static Activity launch() throws ClassNotFoundException {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        idle();
        return activity;
    }

    /**
     * The binder through which Android's media session service calls the music service's media
     * session: what a controller (lock screen, watch, car) or a media key reaches.
     */
    static ISessionCallback session(ServiceMusic service) throws ReflectiveOperationException {
        Field compat = ServiceMusic.class.getDeclaredField("mediaSession");
        compat.setAccessible(true);
        MediaSession session = (MediaSession) ((MediaSessionCompat) compat.get(service)).getMediaSession();
        Field stub = MediaSession.class.getDeclaredField("mCbStub");
        stub.setAccessible(true);
        return (ISessionCallback) stub.get(session);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run that long while the window is drawn frame by frame, as the device's
     * display does (Robolectric draws nothing by itself, so what moves on drawing, such as a
     * sliding panel, would stand still).
     */
    static void frames(Activity activity, long ms) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Lets the main looper and the app's background work run until the condition holds (10 s at most). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts of the shown views, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The shown view whose text is that, or null. */
    static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown view with that text, or its clickable parent. */
    static void click(Activity activity, String text) throws InterruptedException {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the shown view with that text in that window: a list's row, or the view or its clickable parent. */
    static void click(View root, String text) throws InterruptedException {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    /** Long-presses the shown view with that text, or its long-clickable parent. */
    static void longClick(Activity activity, String text) throws InterruptedException {
        longClick(activity.getWindow().getDecorView(), text);
    }

    /** Long-presses the shown view with that text in that window, or its long-clickable parent. */
    static void longClick(View root, String text) throws InterruptedException {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        idle();
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The activity Android shows now (resumed), e.g. the new one after a restart. */
    static Activity current() {
        return androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).iterator().next();
    }

    /** Types the text into the first text field of the dialog shown last, as the user would. */
    static void type(String text) {
        View view = dialog();
        while (!(view instanceof EditText)) view = view.focusSearch(View.FOCUS_FORWARD);
        ((EditText) view).setText(text);
    }

    /** Taps the bar at that share of its width (0 the start, 1 the end), as the user would. */
    static void tap(SeekBar bar, float share) {
        float x = share * bar.getWidth();
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
    }

    /** Opens the settings from the main menu, as the user would; returns the settings screen. */
    static View openSettings(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.b_menu).performClick();
        click(dialog(), activity.getString(R.string._settings));
        return activity.findViewById(R.id.settings);
    }

    /** Scrolls the settings list to the preference with that title and taps it. */
    static void tapPreference(View settings, String title) throws InterruptedException {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) list.setSelection(i);
        }
        idle();
        click(settings, title);
    }

    /** Opens the tag editor on the open list's first track; returns it once it has read the tags. */
    static View openTagEditor(ActivityMain activity) throws InterruptedException {
        activity.onItemLongClick(0);
        click(dialog(), activity.getString(R.string.te_title));
        View editor = dialog();
        assertTrue(waitFor(() -> find(editor, activity.getString(R.string.dlg_write)).isEnabled()));
        return editor;
    }

    /** Installs another app whose exported activity handles the filter's intents (a browser, a gallery). */
    static void installApp(String packageName, android.content.IntentFilter filter) {
        android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo();
        info.packageName = packageName;
        info.name = packageName + ".Main";
        info.exported = true;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).addOrUpdateActivity(info);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, info.name), filter);
    }

    /**
     * The device's media scanner, which Robolectric's shadow only records: it reads each scanned
     * file's tags into its media store row (a new row for a new file, none for a missing one) and
     * then calls back. Name it in the test's @Config(shadows).
     */
    @Implements(android.media.MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                android.media.MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                File file = new File(path);
                ContentValues values = new ContentValues();
                values.put("title", file.getName());
                long ms = 0;
                try {
                    org.jaudiotagger.audio.AudioFile audio = org.jaudiotagger.audio.AudioFileIO.read(file);
                    ms = audio.getAudioHeader().getTrackLength() * 1000L;
                    for (String key : new String[]{"title", "artist", "album"}) {
                        String value = audio.getTag().getFirst(org.jaudiotagger.tag.FieldKey.valueOf(key.toUpperCase()));
                        if (!value.isEmpty()) values.put(key, value);
                    }
                } catch (Exception unreadable) {
                    // the file name stands for the title
                }
                Uri uri = null;
                if (app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                        "_data=?", new String[]{path}) == 0 && file.exists()) {
                    uri = register(file, values.getAsString("title"), values.getAsString("artist"),
                            values.getAsString("album"), ms);
                }
                if (callback != null) callback.onScanCompleted(path, uri);
            }
        }
    }

    /**
     * The device's documents provider of the SD card 0F19-1507, whose tree the folder picker grants:
     * document "0F19-1507:Music/a.wav" is the file Music/a.wav under root. It lists, describes and
     * deletes (the only call the app makes) documents. Register it as the authority
     * com.android.externalstorage.documents.
     */
    public static class SdCard extends android.content.ContentProvider {
        static File root;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            File file = file(android.provider.DocumentsContract.getDocumentId(uri));
            android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
            for (File each : uri.getPath().endsWith("/children") ? file.listFiles() : new File[]{file}) {
                rows.newRow().add("document_id", "0F19-1507:" + root.toURI().relativize(each.toURI()).getPath())
                        .add("_display_name", each.getName()).add("_size", each.length())
                        .add("last_modified", each.lastModified());
            }
            return rows;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            file(android.provider.DocumentsContract.getDocumentId(extras.getParcelable("uri"))).delete();
            return null;
        }

        private static File file(String documentId) {
            return new File(root, documentId.substring(documentId.indexOf(':') + 1));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** The device's audio effect of that kind that the app created last. */
    static <T extends AudioEffect> T effect(Class<T> kind) {
        T found = null;
        for (AudioEffect effect : DeviceEffects.created) if (kind.isInstance(effect)) found = kind.cast(effect);
        return found;
    }

    /**
     * The device's audio effects, which Robolectric's shadows leave out: equalizer, bass boost
     * and virtualizer are present, and bass boost and virtualizer take a strength. Name it and
     * DeviceEqualizer in the test's @Config(shadows).
     */
    @Implements(AudioEffect.class)
    public static class DeviceEffects extends ShadowAudioEffect {
        static final List<AudioEffect> created = new ArrayList<>();
        @RealObject
        AudioEffect self;

        @Implementation
        protected int native_setup(Object effect, String type, String uuid, int priority, int session,
                int deviceType, String address, int[] id, Object[] desc, Parcel attribution, boolean probe) {
            created.add(self);
            return 0;
        }

        @Implementation
        protected static AudioEffect.Descriptor[] queryEffects() {
            List<AudioEffect.Descriptor> effects = new ArrayList<>();
            for (java.util.UUID type : new java.util.UUID[]{AudioEffect.EFFECT_TYPE_EQUALIZER,
                    AudioEffect.EFFECT_TYPE_BASS_BOOST, AudioEffect.EFFECT_TYPE_VIRTUALIZER}) {
                effects.add(new AudioEffect.Descriptor(type.toString(), type.toString(), "Insert", "", ""));
            }
            return effects.toArray(new AudioEffect.Descriptor[0]);
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            return param.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(BassBoost.PARAM_STRENGTH_SUPPORTED)))
                    ? Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(1))) : Optional.empty();
        }
    }

    /**
     * The device's equalizer: 5 bands of -15..15 dB at 60 Hz..14 kHz, and the presets "Rock"
     * and "Pop", which set the bands to PRESETS' levels.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceEffects {
        private static final short[][] PRESETS = {{500, 300, -100, 300, 500}, {-200, 200, 500, 200, -200}};
        private static final String[] NAMES = {"Rock", "Pop"};
        private static final int[] HZ = {60, 230, 910, 3600, 14000};

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
                for (int band = 0; band < 5; band++) {
                    super.native_setParameter(8, key(Equalizer.PARAM_BAND_LEVEL, band), 2,
                            AudioEffect.shortToByteArray(PRESETS[AudioEffect.byteArrayToShort(value)][band]));
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            byte[] value = null;
            for (int i = 0; i < 5; i++) {
                if (param.equals(ByteBuffer.wrap(key(Equalizer.PARAM_CENTER_FREQ, i)))) {
                    value = AudioEffect.intToByteArray(HZ[i] * 1000);
                } else if (i < 2 && param.equals(ByteBuffer.wrap(key(Equalizer.PARAM_GET_PRESET_NAME, i)))) {
                    value = (NAMES[i] + "\0").getBytes();
                }
            }
            if (param.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_NUM_BANDS)))) {
                value = AudioEffect.shortToByteArray((short) 5);
            } else if (param.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
                value = AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500),
                        AudioEffect.shortToByteArray((short) 1500));
            } else if (param.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_GET_NUM_OF_PRESETS)))) {
                value = AudioEffect.shortToByteArray((short) 2);
            }
            return Optional.ofNullable(value).map(ByteBuffer::wrap);
        }

        private static byte[] key(int param, int index) {
            return AudioEffect.concatArrays(AudioEffect.intToByteArray(param), AudioEffect.intToByteArray(index));
        }
    }
}
