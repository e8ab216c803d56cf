/*
 * Shows a dialog for viewing and editing an audio file's title, artist, album, track number,
 * genre, lyrics and cover art, and writes the edits back with jaudiotagger. showEditor builds the
 * dialog, wires the click handlers and starts LoadTagsTask, which runs loadTags off the UI thread
 * and then populateFields on it. saveTags collects the trimmed field text into TagValues and
 * schedules SaveTagsTask; applyChanges, reached through the static bridge, compares that text with
 * the display snapshot taken at load time, records changedFlags, commits the file and starts a
 * media scan. When the source file is not directly writable, TempFileCopy edits a cache copy and
 * later copies it back through a DocumentFile stream, and cleanUp removes the copy.
 */
package mr.dzianis.music_player.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.App;
import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.common.search.SearchQuery;
import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.ui.dialogs.DialogBuilder;
import mr.dzianis.music_player.ui.dialogs.Dialogs;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.reference.PictureTypes;

/**
 * One instance serves one dialog: the load and save state below (display snapshot, flags, temp
 * copy, audio file) lives in fields and is never reset, so a new editor should be created for each
 * track shown.
 */
public class TagEditor implements View.OnClickListener {

    /**
     * Request code given with every image-pick intent started from onClick, so a returning result
     * can be recognised as a cover choice.
     */
    public static final int PICK_IMAGE = 29542;
    DialogBuilder dialog;
    Activity activity;
    Context appContext;
    private Track track;
    private String filePath;
    private View dialogView;
    private View progressLayout;
    private View layoutMain;
    private EditText titleField;
    private EditText artistField;
    private EditText albumField;
    private EditText trackField;
    private EditText genreField;
    private EditText lyricsField;
    private TextInputLayout lyricsWrapper;
    private EditText otherInfoField;
    private EditText pathField;
    private Button saveButton;
    private OnTagSavedListener listener;
    private Toast toast = null;
    private ImageButton deleteArtButton;
    private ImageButton artButton;
    private ImageButton searchLyricsButton;
    private ImageView coverView;
    /**
     * Set by showEditor and forced to true by loadTags when jaudiotagger cannot read the file;
     * when true, no temp copy is made and populateFields locks every text field.
     */
    private boolean readOnly = false;
    /**
     * Values shown at load time, each an empty string when the tag lacks the field; applyChanges
     * treats a field as changed only when the trimmed input text differs from these.
     */
    private String displayTitle;
    private String displayArtist;
    private String displayAlbum;
    private String displayTrack;
    private String displayLyrics;
    private String displayGenre;

    /**
     * One-line summary shown in the info field: file size, then sample rate and bitrate when
     * known, then the formatted track.fileSize value.
     */
    private StringBuilder infoText = new StringBuilder();
    /**
     * Raw tag values read by loadTags; they stay null when the tag has no such field.
     */
    private String tagTitle = null;
    private String tagArtist = null;
    private String tagAlbum = null;
    private String tagGenre = null;
    private String tagTrack = null;
    private String tagLyrics = null;
    /**
     * Created only for editable sessions; its getPath is the file jaudiotagger actually opens, and
     * its commitTemp copies edits back to the source.
     */
    private TempFileCopy tempFile;
    private Bitmap cover = null;

    /**
     * True only when loadTags found non-empty embedded artwork; it decides whether the delete-art
     * button starts out visible and whether deleting counts as a tag change.
     */
    private boolean hasEmbeddedCover = false;
    private boolean coverDeleted = false;
    /**
     * Bit set of edited fields: 1 title, 2 artist, 4 album, 8 track, 0x10 lyrics, 0x20 genre, 0x40
     * cover; it is passed to the listener as modFlag.
     */
    private int changedFlags = 0;
    /**
     * Image chosen through the picker; applyChanges decodes and embeds it only at save time.
     */
    private Uri newCoverUri = null;
    /**
     * -1 means not computed yet; getCoverSize fills it on first use.
     */
    private int coverSize = -1;
    /**
     * Action passed to the constructor; a positive value moves focus to the lyrics field once the
     * fields are filled.
     */
    private int mode;

    /**
     * Set by loadTags and left null when reading fails; applyChanges uses both, so a save must
     * come after a successful load.
     */
    private AudioFile audioFile;
    private Tag tag;

    public TagEditor(Activity activity, int action) {
        this.activity = activity;
        // Toast texts are resolved from this locale-adjusted application context rather than from
        // the activity.
        this.appContext = AppPrefs.applyLocaleContext(activity.getApplicationContext());
        mode = action;
    }

    /**
     * Looks the track up again by path; a null result gives a generic error toast, otherwise the
     * listener gets the fresh track, the changed-field flags and the track as it was before
     * editing, so setListener must have been called beforehand.
     */
    final void finishSave() {
        Track newTrack = MusicDatabase.getInstance(App.getContext()).getTrackByPath(filePath, false);
        if (newTrack == null) {
            showToast("Something went wrong…", true);
        } else {
            showToastRes(R.string.te_toast_saved, false);
            listener.onTagSaved(newTrack, changedFlags, track);
        }

    }

    final boolean hasFreeSpace() {
        File f = audioFile.getFile();
        long freeSpace;
        try {
            // Requires 7 MB beyond the file's own size: a 5 MB file needs more than 12 MB free.
            // Any exception from the size or free-space query counts as no space.
            long fileSize = (7 * 1024 * 1024) + f.length();
            freeSpace = f.getFreeSpace() - fileSize;
        } catch (Throwable e) {
            freeSpace = 0;
        }
        return freeSpace > 0;
    }

    /**
     * Cover preview side in pixels, 111 dp scaled by screen density and cached after the first
     * call; at density 2.0 it is round(222.0) = 222.
     */
    final int getCoverSize() {
        if (coverSize < 0) {
            float density = ScreenDensity.getDensity();
            coverSize = Math.round(111f * density);
        }
        return coverSize;
    }

    /**
     * Runs on LoadTagsTask's background thread. Returns 0 after filling the tag and display
     * fields, or 2 when jaudiotagger cannot read the file, in which case it also sets readOnly.
     */
    private int loadTags() {
        TempFileCopy copy;
		/* Copy actual file if file is not writable */
        if (!readOnly) {
            // TempFileCopy copies the file into the cache only when the source is not writable, so
            // for writable files getPath still returns the source path.
            tempFile = new TempFileCopy(track);
            copy = tempFile;
        } else {
            copy = null;
        }

        MusicDatabase.getInstance(App.getContext()).fillGenreInfo(track);
        /* Read tags using jaudiotagger */
        File file = new File(copy != null ? copy.getPath() : filePath);
        int bitrate = -1;
        int sampleRate = -1;
        // MediaExtractor reads format details of the first track from the source path, not the
        // copy; any failure, including a missing key, leaves the value at -1, and release runs
        // either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            MediaExtractor ext = new MediaExtractor();
            try {
                ext.setDataSource(filePath);
                MediaFormat f = ext.getTrackFormat(0);
                bitrate = f.getInteger(MediaFormat.KEY_BIT_RATE);
                sampleRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            } catch (Throwable ex) {
            }
            ext.release();
        }

        // Fallback when the extractor gave no bitrate; a null metadata string makes
        // Integer.valueOf throw, which is caught and leaves -1.
        if (bitrate < 0) {
            try {
                MediaMetadataRetriever mediaInfo = new MediaMetadataRetriever();
                try {
                    mediaInfo.setDataSource(filePath);
                    String sbitrate = mediaInfo
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    bitrate = Integer.valueOf(sbitrate);
                } finally {
                    mediaInfo.release();
                }
            } catch (Throwable ex) {
            }

        }
        // The value starts in kilobytes despite its name and is divided again only from 1024 KB
        // up: 700,000 bytes gives "683.59 Kb", 5,242,880 bytes gives 5120 KB and then "5.00 Mb".
        // The length is that of the file jaudiotagger reads, which may be the cache copy.
        double sizeMb = file.length() / 1024.0;
        String unit = "Kb";
        if (sizeMb >= 1024) {
            sizeMb /= 1024;
            unit = "Mb";
        }
        infoText.append(String.format("%.2f %s", sizeMb, unit));

        if (sampleRate > 0) {
            infoText.append(", ").append(sampleRate).append(" Hz");
        }
        if (bitrate > 0) {
            // The bitrate is in bits per second, so 320000 is shown as 320 kb/s; unknown values
            // (-1) are left out.
            infoText.append(", ").append(bitrate / 1000).append(" kb/s");
        }
        infoText.append(", ").append(TimeFormat.formatMillis(track.fileSize));

        /* loading tags now */
        try {
            // On failure the tag and display fields stay null; populateFields handles result 2
            // separately.
            audioFile = AudioFileIO.read(file);
        } catch (Throwable e) {
            e.printStackTrace();
            readOnly = true;
            return 2;
        }
        // Returns the existing tag converted to the default format, or a new empty one, so the
        // setField calls in applyChanges always have a tag to write into.
        tag = audioFile.getTagAndConvertOrCreateAndSetDefault();
        if (tag.hasField(FieldKey.TITLE)) {
            tagTitle = tag.getFirst(FieldKey.TITLE);
        }
        if (tag.hasField(FieldKey.ARTIST)) {
            tagArtist = tag.getFirst(FieldKey.ARTIST);
        }
        if (tag.hasField(FieldKey.ALBUM)) {
            tagAlbum = tag.getFirst(FieldKey.ALBUM);
        }
        if (tag.hasField(FieldKey.GENRE)) {
            // Numeric genre indexes are turned into names here, so displayGenre holds the name and
            // an unchanged index is not rewritten on save.
            tagGenre = genreName(tag.getFirst(FieldKey.GENRE));
        }
        if (tag.hasField(FieldKey.TRACK)) {
            tagTrack = tag.getFirst(FieldKey.TRACK);
        }
        // lyrics
        if (tag.hasField(FieldKey.LYRICS)) {
            // Stored lyrics are newline-normalised, and the edited text is trimmed before
            // comparison, so lyrics with leading or trailing whitespace count as changed on the
            // first save.
            tagLyrics = LyricsParser.normalizeNewlines(tag.getFirst(FieldKey.LYRICS));
        }
        byte[] imgData = AlbumArtUtils.extractArtwork(tag);
        // Compared by reference with the shared empty-array sentinel, so only artwork that was
        // actually extracted counts as an embedded cover.
        if (imgData != null && imgData != AlbumArtUtils.emptyBytes) {
            hasEmbeddedCover = true;
            cover = AlbumArtUtils.decodeBitmap(imgData, getCoverSize());
        }
        displayTitle = (tagTitle != null) ? tagTitle : "";
        displayArtist = (tagArtist != null) ? tagArtist : "";
        displayAlbum = (tagAlbum != null) ? tagAlbum : "";
        displayGenre = (tagGenre != null) ? tagGenre : "";
        displayTrack = (tagTrack != null) ? tagTrack : "";
        displayLyrics = (tagLyrics != null) ? tagLyrics : "";

        return 0;
    }

    /**
     * Runs on the UI thread after the Write button is pressed; the heavy work goes to SaveTagsTask
     * with the text captured here.
     */
    final void saveTags() {
        // On storage it can't write (an SD card not granted yet), it asks for access (ActivityMain's
        // request 12334) and the editor stays open, so Write saves once it is granted.
        if (!FileUtils.hasWriteAccess(activity, filePath)) {
            // The code 12334 is handled by the host activity, not here.
            FileUtils.getDocumentFileRequesting(activity, filePath, 12334);
            return;
        }
        showToastRes(R.string.te_toast_saving, true);
        // Dims the form and disables the dialog buttons so a second save cannot start while the
        // first is running.
        setBusy(true);
        TagValues values = new TagValues();
        // Each value is trimmed, so whitespace-only input becomes empty and deletes lyrics or the
        // track number in applyChanges.
        values.title = ViewHelpers.getTextOrEmpty(titleField).trim();
        values.artist = ViewHelpers.getTextOrEmpty(artistField).trim();
        values.album = ViewHelpers.getTextOrEmpty(albumField).trim();
        values.lyrics = ViewHelpers.getTextOrEmpty(lyricsField).trim();
        values.genre = ViewHelpers.getTextOrEmpty(genreField).trim();
        values.trackNumber = ViewHelpers.getTextOrEmpty(trackField).trim();
        App.schedule(new SaveTagsTask(this, values), 0L);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_art:
                if (readOnly) {
                    showToastRes(R.string.te_readonly, false);
                    return;
                }
                // The cover picker tries, in order, a MediaStore image pick, a GET_CONTENT image
                // request, then a chooser holding both. useFallback means neither direct intent
                // was started; failed means the preferred intent did not work even if a later one
                // did.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                boolean useFallback;
                boolean failed;
                if (UiHelper.canResolveExported(activity, intent, false)) {
                    try {
                        activity.startActivityForResult(intent, PICK_IMAGE);
                        useFallback = false;
                        failed = false;
                    } catch (Throwable ex) {
                        Logger.logMessage("te: nf safr: 1");
                        try {
                            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            contentIntent.setType("image/*");
                            boolean available = UiHelper.canResolveExported(activity, contentIntent, false);
                            Logger.logMessage("te: isii-2.1: " + available);
                            if (available) {
                                activity.startActivityForResult(contentIntent, PICK_IMAGE);
                                useFallback = false;
                            } else {
                                useFallback = true;
                            }
                        } catch (Throwable innerEx) {
                            Logger.logMessage("te: nf safr: 1.2");
                            useFallback = true;
                        }
                        // Reached after the image pick threw, so the failure is logged at the end
                        // even when GET_CONTENT then started.
                        failed = true;
                    }
                } else {
                    Logger.logMessage("te: isii-1");
                    Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentIntent.setType("image/*");
                    if (!UiHelper.canResolveExported(activity, contentIntent, false)) {
                        Logger.logMessage("te: isii-1.2");
                        useFallback = true;
                        failed = true;
                    } else {
                        try {
                            activity.startActivityForResult(contentIntent, PICK_IMAGE);
                            useFallback = false;
                            failed = false;
                        } catch (Throwable ex) {
                            Logger.logMessage("te: nf safr: 2");
                            useFallback = true;
                            failed = true;
                        }
                    }
                }
                // Stays true only when the chooser launch throws; otherwise it follows failed, so
                // a successful first choice logs nothing.
                boolean logFailure = true;
                if (useFallback) {
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    Intent chooser = Intent.createChooser(galleryIntent,
                            "Select Image");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                    try {
                        if (UiHelper.canResolveExported(activity, chooser, true)) {
                            activity.startActivityForResult(chooser,
                                    PICK_IMAGE);
                        } else {
                            Logger.logMessage("te: isii-1.3");
                        }
                        logFailure = failed;
                    } catch (Throwable ex) {
                        Logger.logMessage("te: safr: 3");
                    }
                } else {
                    logFailure = failed;
                }

                if (logFailure) {
                    Logger.log(Log.ERROR, "F", "te: safr: X");
                    Logger.logException(new ActivityNotFoundException("pick action*"));
                }
                break;
            // Deleting clears any pending picked image too; only a cover that was in the file sets
            // coverDeleted, so removing an unsaved pick is not a tag change.
            case R.id.ib_art_del:
                deleteArtButton.setVisibility(View.GONE);
                if (hasEmbeddedCover) {
                    coverDeleted = true;
                }
                newCoverUri = null;
                setCover(null);
                break;
            case R.id.ib_art:
                // Cover search needs both artist and album; an empty field gets focus and a toast
                // and nothing opens.
                if (!checkRequired(artistField, R.string.hint_artist)) {
                    return;
                }
                if (!checkRequired(albumField, R.string.hint_album)) {
                    return;
                }
                // The query is built from the trimmed artist and album plus " artwork" and
                // URL-encoded before being put into an image search address.
                String imgQ = String.format("https://www.google.com/search?tbm=isch&q=%s",
                        Uri.encode(SearchQuery.build(
                                ViewHelpers.getTextOrEmpty(artistField).trim(),
                                ViewHelpers.getTextOrEmpty(albumField).trim()
                        ) + " artwork"));
                openUrl(imgQ);
                break;
            case R.id.ib_search_lyrics:
                // Lyrics search needs only the artist, so the title part of the query may be
                // empty.
                if (!checkRequired(artistField, R.string.hint_artist)) {
                    return;
                }
                // @formatter:off
                String lyr = String.format("https://www.google.com/#q=%s",
                        Uri.encode(SearchQuery.build(
                            ViewHelpers.getTextOrEmpty(artistField).trim(),
                            ViewHelpers.getTextOrEmpty(titleField).trim()
                    ) + " lyrics"
                ));
                // @formatter:on
                openUrl(lyr);
                break;
        }
    }

    /**
     * Maps a numeric genre index to its name: "17" becomes Genres.names[17] when the table is that
     * long. Text such as "Rock", a negative number or an index past the table end is returned
     * unchanged, and null becomes "".
     */
    private static String genreName(String _id) {
        if (_id == null) {
            return "";
        }
        String genre = _id;
        if (!genre.isEmpty()) {
            int id = -1;
            try {
                id = Integer.parseInt(genre, 10);
            } catch (Throwable ex) {
            }
            if (id > -1) {
                if (id < Genres.names.length) {
                    genre = Genres.names[id];
                }
            }
        }
        return genre;
    }

    private void openUrl(String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        // When no app can show the page, nothing happens and the user gets no message.
        if (UiHelper.canResolveIntent(activity, webIntent)) {
            activity.startActivity(webIntent);
        }

    }

    /**
     * Deleting the temp copy is safe to repeat because deleteTemp clears its path; the host
     * activity is told editing has ended.
     */
    final void cleanUp() {
        if (tempFile != null) {
            tempFile.deleteTemp();
        }
        ((ActivityMain) activity).setEditingTags(false);
    }

    // Bridges for the helper classes of this package that call private members.
    static void deliverCover(TagEditor editor, Bitmap bitmap) {
        editor.onCoverLoaded(bitmap);
    }

    static void showToastFor(TagEditor editor, CharSequence text, boolean longer) {
        editor.showToast(text, longer);
    }

    static SaveResult applyChangesFor(TagEditor editor, TagValues values) {
        return editor.applyChanges(values);
    }

    /**
     * Shows the bitmap or the empty-cover drawable, then recycles the previously held cover unless
     * it is the same object; afterwards cover is either unchanged or null, and a new bitmap is
     * never stored in it.
     */
    private void setCover(Bitmap _cover) {
        if (_cover != null) {
            coverView.setImageBitmap(_cover);
        } else {
            coverView.setImageResource(R.drawable.cover_empty);
        }
        if (cover != _cover && cover != null) {
            final Bitmap temp = cover;
            cover = null;
            BitmapUtils.recycleLater(temp);
        }
    }

    public TagEditor setListener(OnTagSavedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The previous toast is cancelled first so messages replace each other instead of queuing.
     */
    void showToast(CharSequence text, boolean longer) {
        if (toast != null) {
            toast.cancel();
        }
        toast = UiHelper.makeToast(text, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, Gravity.CENTER);
        toast.show();

    }

    private void showToastRes(int resId, boolean longer) {
        CharSequence text = appContext.getText(resId);
        showToast(text, longer);
    }

    public void showEditor(final Track _track, boolean readOnly) {
        // Tracks with a negative folderId get no dialog at all.
        if (_track.folderId < 0) {
            return;
        }
        track = _track;

        this.readOnly = readOnly;

        dialogView = LayoutInflater.from(activity).inflate(
                R.layout.lay_edit_tag, null);

        layoutMain = dialogView.findViewById(R.id.layout);
        progressLayout = dialogView.findViewById(R.id.progress_lay);
        titleField = dialogView.findViewById(R.id.tag_title);
        artistField = dialogView.findViewById(R.id.tag_artist);
        albumField = dialogView.findViewById(R.id.tag_album);
        trackField = dialogView.findViewById(R.id.tag_album_track);
        pathField = dialogView.findViewById(R.id.file_path);

        genreField = dialogView.findViewById(R.id.tag_genre);
        otherInfoField = dialogView.findViewById(R.id.other_info);

        lyricsWrapper = dialogView.findViewById(R.id.tag_lyrics_wrapper);
        lyricsField = lyricsWrapper.getEditText();

        searchLyricsButton = dialogView
                .findViewById(R.id.ib_search_lyrics);
        artButton = dialogView.findViewById(R.id.ib_art);

        coverView = dialogView.findViewById(R.id.iv_art);
        deleteArtButton = dialogView
                .findViewById(R.id.ib_art_del);
        searchLyricsButton.setOnClickListener(this);
        artButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
        deleteArtButton.setOnClickListener(this);
        dialog = Dialogs.create(activity);
        // The negative button is kept as the save button and stays disabled until populateFields
        // enables it after loading.
        saveButton = dialog.getNegativeButton();
        saveButton.setEnabled(false);
        ((ActivityMain) activity).setEditingTags(true);
        dialog.setTitle(R.string.te_title)
                .setCustomView(dialogView)
                .setCustomButton(R.string.dlg_write,
                        new FreeSpaceClickListener(this))
                .setNeutralButton(R.string.dlg_cancel)
                .setOnDismissListener(new EditorDismissListener(this))

                .show();
        // filePath must be set before the loader starts, because loadTags reads it on the
        // background thread.
        filePath = track.getPath();
        LoadTagsTask loader = new LoadTagsTask(this);
        loader.execute();
        Logger.sendEvent("fVu06HjD55Xted4W+jlePPJuG0Jcmqg6Zc85gc59zkU=");
    }

    /**
     * Fades the form to 30% opacity and shows the progress view while busy; the buttons are
     * disabled while busy and re-enabled afterwards.
     */
    private void setBusy(boolean busy) {

        if (layoutMain != null) {
            layoutMain.setAlpha(busy ? 0.3f : 1f);
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(busy ? View.VISIBLE : View.GONE);
        }

        Button negativeButton = dialog.getNegativeButton();
        if (negativeButton != null) {
            negativeButton.setEnabled(!busy);
        }
        Button positiveButton = dialog.getPositiveButton();
        if (positiveButton != null) {
            positiveButton.setEnabled(!busy);
        }
    }

    /**
     * result is the loadTags return value. Returns early if the dialog was never created.
     */
    private void populateFields(int result) {
        if (dialog == null) {
            return;
        }
        // The path is shown for copying only, in every mode.
        lockFields(pathField);

        // Passing the held bitmap to setCover leaves it alive, because setCover only recycles a
        // different object.
        if (cover != null) {
            setCover(cover);
        }
        progressLayout.setVisibility(View.GONE);
        layoutMain.setVisibility(View.VISIBLE);
        lyricsField.setText(displayLyrics);
        pathField.setText(filePath);
        otherInfoField.setText(infoText);

        if (readOnly) {
            showToastRes(R.string.te_readonly, false);
            lockFields(titleField, artistField,
                    albumField, trackField, genreField, lyricsField);

            // hide buttons
            dialog.setTitle(activity.getString(R.string.te_title) + " / "
                    + activity.getString(R.string.te_readonly));
            dialog.hidePositiveButton();
            dialog.setNegativeText(R.string.dlg_close);
            searchLyricsButton.setVisibility(View.GONE);
            artButton.setVisibility(View.GONE);
            deleteArtButton.setVisibility(View.GONE);

            // the file could not be read, show the values known to the library
            if (result == 2) {
                titleField.setText(track.album);
                artistField.setText(track.artist);
                albumField.setText(track.genre);
                trackField.setText(Integer.toString(track.trackNumber));
                genreField.setText(track.genreName);
                // Returning here skips enabling the save button, so an unreadable file can only be
                // closed.
                return;
            }
        } else {
            // Only editable sessions act on mode and hide the delete-art button when the file had
            // no embedded cover.
            if (mode > 0) {
                lyricsField.requestFocus();
            }
            if (!hasEmbeddedCover) {
                deleteArtButton.setVisibility(View.GONE);
            }
        }
        titleField.setText(displayTitle);
        artistField.setText(displayArtist);
        albumField.setText(displayAlbum);
        trackField.setText(displayTrack);
        genreField.setText(displayGenre);

        // Reached for readable files in both modes; in read-only mode the text fields are already
        // locked.
        saveButton.setEnabled(true);
    }

    /**
     * Lock the fields
     */
    private void lockFields(TextView... views) {
        for (TextView view : views) {
            view.setCursorVisible(false);
            view.setTextIsSelectable(true);
            view.setKeyListener(null);
        }
    }

    /**
     * Returns status 0 after a successful commit, -1 when nothing differs from the load snapshot,
     * and 1 with the te_fail_saving text on any failure, sometimes with extra detail in
     * errorMessage.
     */
    SaveResult applyChanges(TagEditor.TagValues values) {
		/* Write new tags */
        SaveResult saveResult = new SaveResult(1, R.string.te_fail_saving);
        String failureMessage = "";
        try {
            // Exact string comparison with the load snapshot; the matching bit is added to
            // changedFlags only when the text differs.
            if (!values.title.equals(displayTitle)) {
                tag.setField(FieldKey.TITLE, values.title);
                changedFlags |= 1;
            }
            if (!values.artist.equals(displayArtist)) {
                tag.setField(FieldKey.ARTIST, values.artist);
                changedFlags |= 2;
            }
            if (!values.album.equals(displayAlbum)) {
                tag.setField(FieldKey.ALBUM, values.album);
                changedFlags |= 4;
            }
            if (!values.lyrics.equals(displayLyrics)) {
                // Emptied lyrics delete the field rather than writing an empty value.
                if (values.lyrics.isEmpty()) {
                    tag.deleteField(FieldKey.LYRICS);
                } else {
                    tag.setField(FieldKey.LYRICS, values.lyrics);
                }
                changedFlags |= 0x10;
            }
            if (!values.trackNumber.equals(displayTrack)) {
                // An emptied track number deletes the field; an empty value is not set.
                if (values.trackNumber.isEmpty()) {
                    tag.deleteField(FieldKey.TRACK);
                } else {
                    tag.setField(FieldKey.TRACK, values.trackNumber);
                }
                changedFlags |= 8;
            }
            if (!values.genre.equals(displayGenre)) {
                tag.setField(FieldKey.GENRE, values.genre);
                changedFlags |= 0x20;
            }

            // Removing an existing cover and embedding a new one both set bit 0x40.
            if (coverDeleted) {
                tag.deleteArtworkField();
                changedFlags |= 0x40;
            }
            if (newCoverUri != null) {
                // The picked image is decoded from its Uri with 1200 as the size argument; a null
                // result aborts the save through the catch below, carrying the cover message.
                Bitmap chosenImage = AlbumArtUtils.decodeBitmap(
                        newCoverUri, 1200);
                if (chosenImage == null) {
                    failureMessage = "\nCover art failed";
                    InterruptedException ex = new InterruptedException(
                            "\nCover art failed");
                    Logger.logException(ex);
                    throw ex;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap.CompressFormat format;
                String mime;
                // Images with alpha are stored as PNG, which ignores the quality value; the rest
                // become JPEG at quality 91. The bitmap is recycled once its bytes are taken.
                if (chosenImage.hasAlpha()) {
                    format = Bitmap.CompressFormat.PNG;
                    mime = "image/png";
                } else {
                    format = Bitmap.CompressFormat.JPEG;
                    mime = "image/jpeg";
                }
                chosenImage.compress(format, 91, stream);
                chosenImage.recycle();
                byte[] fileArray = stream.toByteArray();
                AndroidArtwork art = new AndroidArtwork();
                art.setBinaryData(fileArray);
                art.setMimeType(mime);
                art.setPictureType(PictureTypes.DEFAULT_ID);

                // Old artwork is removed first so the file keeps only the newly chosen picture.
                tag.deleteArtworkField();
                tag.setField(art);

                changedFlags |= 0x40;
            }
        } catch (Throwable ex) {
            saveResult.errorMessage = failureMessage;
            return saveResult;
        }
        if (changedFlags > 0) {
            try {
                // Commit writes to the file jaudiotagger opened, which may be the cache copy;
                // commitTemp then copies that copy back to the source and deletes it.
                audioFile.commit();
                if (tempFile != null && !tempFile.commitTemp()) {
                    throw new CannotWriteException();
                }

                // A genre change removes the track from its old genre in the database before the
                // rescan.
                if ((changedFlags & 0x20) != 0) {
                    MusicDatabase.removeTrackFromGenre(activity, track);
                }
                // The rescan updates the media store for the original path, not the cache copy.
                MediaScannerConnection.scanFile(activity, new String[]{filePath},
                        null, new ScanCompletionListener(this));
            } catch (CannotWriteException e) {
                e.printStackTrace();
                return saveResult;
            } catch (Throwable e) {
                // For errors other than CannotWriteException, the extra message is added only when
                // free space is short.
                if (!hasFreeSpace()) {
                    saveResult.errorMessage = "\nTry to Free up space on your device";
                }
                return saveResult;
            }
            saveResult.status = 0; // success
        } else {
            saveResult.status = -1; // no changes
        }
        return saveResult;
    }

    /**
     * Returns false and focuses the field with a toast naming it when its trimmed text is empty.
     */
    private boolean checkRequired(EditText field, int resId) {
        if (ViewHelpers.getTextOrEmpty(field).trim().isEmpty()) {
            field.requestFocus();
            showToast(activity.getString(R.string.te_fill_field,
                    activity.getString(resId)), false);
            return false;
        }
        return true;
    }

    /**
     * The Uri is stored even before the dialog exists, but the preview is loaded only once the
     * cover view is built.
     */
    public void setCoverUri(Uri selectedImage) {
        newCoverUri = selectedImage;
        if (selectedImage != null && coverView != null) {
            setBusy(true);
            App.schedule(new ArtworkLoadTask(this, selectedImage), 0L);
        }
    }

    /**
     * A null bitmap means the image could not be read; the busy state is cleared in both cases.
     */
    void onCoverLoaded(Bitmap bm) {
        if (bm != null) {
            setCover(bm);
            deleteArtButton.setVisibility(View.VISIBLE);
        } else {
            showToast("Error: can't fetch image", true);
        }
        setBusy(false);
    }

    public interface OnTagSavedListener {
        /**
         * modFlag carries the changedFlags bits; oldTrack is the track the editor was opened with.
         */
        void onTagSaved(Track track, int modFlag, Track oldTrack);
    }

    /**
     * Gives jaudiotagger a writable file: either the source itself or a cache copy that commitTemp
     * writes back through the storage access framework.
     */
    private static class TempFileCopy {
        private Context context;
        private String sourcePath;
        private String tempPath;

        public TempFileCopy(Track track) {
            context = App.getContext();
            sourcePath = track.getPath();
            createTempCopy();
        }

        private void createTempCopy() {
            // If the source can be made writable, no copy is made and tempPath stays null.
            if (FileUtils.ensureWritable(sourcePath)) {
                // no copies needed
                return;
            }
            String destDirPath = FileUtils.getCacheDirPath();
            // The copy keeps the source's extension, so "/music/song.mp3" becomes the cache path
            // plus ".tageditor.mp3"; with no dot, no extension is added. If copying fails,
            // tempPath stays null and getPath falls back to the source.
            int sIndex = sourcePath.lastIndexOf('.');
            if (sIndex < 0) {
                sIndex = sourcePath.length();
            }
            destDirPath = destDirPath + ".tageditor" + sourcePath.substring(sIndex);
            if (FileUtils.copyFileToPath(sourcePath, destDirPath)) {
                tempPath = destDirPath;
            }
        }

        public boolean deleteTemp() {
            if (tempPath != null) {
                boolean successfullyDeleted = FileUtils.deletePath(tempPath);
                tempPath = null;
                return successfullyDeleted;
            }
            return true;
        }

        /**
         * Returns true when there was nothing to copy back; otherwise it opens the source through
         * its DocumentFile Uri, copies the temp file into the stream, and deletes the temp file
         * whatever the outcome.
         */
        public boolean commitTemp() {
            if (tempPath == null) {
                return true;
            }
            boolean commitSuccess = false;
            DocumentFile destFile = FileUtils.getDocumentFile(context, sourcePath);
            if (destFile != null) {
                OutputStream os = null;
                try {
                    os = context.getContentResolver().openOutputStream(destFile.getUri());
                } catch (Throwable ex) {
                }
                commitSuccess = FileUtils.copyFileToStream(tempPath, os);
            }
            deleteTemp();
            return commitSuccess;
        }

        public String getPath() {
            return tempPath == null ? sourcePath : tempPath;
        }
    }

    /**
     * Holds the editor through a weak reference so a pending load does not keep a closed editor
     * alive; if it has been collected, neither loading nor filling happens.
     */
    private static class LoadTagsTask extends AsyncTask<Void, Void, Integer> {

        private WeakReference<TagEditor> ref;

        LoadTagsTask(TagEditor dialog) {
            this.ref = new WeakReference<TagEditor>(dialog);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            TagEditor dialog = ref.get();
            if (dialog != null) {
                return dialog.loadTags();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            TagEditor dialog = ref.get();
            if (dialog != null) {
                dialog.populateFields(result);
            }
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Snapshot of the trimmed field texts taken on the UI thread for the save task; the private
     * constructor allows only TagEditor to create it.
     */
    static class TagValues {
        String title;
        String artist;
        String album;
        String lyrics;
        String genre;
        String trackNumber;

        private TagValues() {
        }
    }

    /**
     * Outcome of applyChanges: status 0 success, -1 no changes, 1 failure; resultCode is the
     * message string resource and errorMessage is extra text for the failure case.
     */
    static class SaveResult {
        int resultCode = 0;
        String errorMessage = "";
        int status;

        SaveResult(int status, int resCode) {
            this.status = status;
            this.resultCode = resCode;
        }
    }

}
