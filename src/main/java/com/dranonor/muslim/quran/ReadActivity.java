/*
 * Shows one sura as a scrolling list of ayah rows, with Arabic text, translation and bookmark
 * marks, and plays recited audio for it. In onResume the sura is loaded on a background thread
 * that reads suras, ayahs and bookmarks from BookmarkStore and posts them as messages to
 * ActivityHandler. On the main thread the handler refills the row list, rescales fonts, scrolls
 * and updates the play controls. MediaPlayerManager callbacks arrive through the PlaybackListener
 * methods and also become handler messages, which move the playing-row highlight. Tapping a row
 * opens a menu for play, bookmark, share-as-image and copy; before playback, queueAudioDownload
 * decides whether missing audio is queued, asked about, or held back through playAllowed.
 */
package com.dranonor.muslim.quran;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.db.BookmarkStore;
import com.dranonor.muslim.download.DownloadItem;
import com.dranonor.muslim.download.DownloadTask;
import com.dranonor.muslim.download.DownloadTaskManager;
import com.dranonor.muslim.font.ArabicText;
import com.dranonor.muslim.font.FontManager;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.mediaplay.PlaybackListener;
import com.dranonor.muslim.mediaplay.MediaTrack;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.settings.QuranTextAudioSettingActivity;
import com.dranonor.muslim.util.FileUtils;
import com.dranonor.muslim.util.Logger;
import com.dranonor.muslim.util.NetworkUtils;
import com.dranonor.muslim.util.NotificationUtil;
import com.dranonor.muslim.util.ServerSettings;
import com.dranonor.muslim.util.StorageUtil;
import com.dranonor.muslim.util.ViewToBitmap;
import com.dranonor.muslim.view.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ReadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PlaybackListener {

    /**
     * Indexed by the reciter preference from getAudioReader in onResume, so that preference must
     * stay within 0 to 8 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] playerIconIds = new int[]{
            R.drawable.reciter_icon_1,
            R.drawable.reciter_icon_2,
            R.drawable.reciter_icon_3,
            R.drawable.reciter_icon_4,
            R.drawable.reciter_icon_5,
            R.drawable.reciter_icon_6,
            R.drawable.reciter_icon_7,
            R.drawable.reciter_icon_8,
            R.drawable.reciter_icon_9};

    private MediaPlayerManager mediaManager;

    private ListView ayahListView;
    /**
     * The same list instance is kept for the adapter's whole life: ON_SURA_LOADED clears it and
     * adds the new rows in place rather than assigning a new list.
     */
    private ArrayList<Sura> ayahs;
    /**
     * Replaced as a whole by the ON_BOOKMARK_LOADED message with the list read from BookmarkStore,
     * and null until the first such message is handled; isBookmarked treats null as no bookmarks.
     */
    private ArrayList<AyaKey> bookmarks;

    private ImageButton playPauseButton;
    private ImageButton stopButton;
    private ImageButton repeatButton;
    private ImageButton skipButton;
    private ImageView settingsButton;

    /**
     * Constructed with the activity on the main thread, so every message posted from the loader
     * thread or from playback callbacks is handled on the main thread, where views may be touched.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    private FontManager fontManager;
    /**
     * Set by showAyahMenu from isBookmarked for the selected row, and read by the menuBookmark
     * click to choose between adding and removing.
     */
    private boolean addBookmarkMode = true;
    /**
     * The row text sizes are in pixels, and 0 means not yet measured; getView fills them in from
     * the first row it binds.
     */
    private float arabicTextSize = 0;
    private float translationTextSize = 0;
    private float arabicTitleSize = 0;
    private float translationTitleSize = 0;

    /**
     * The list position of the row last clicked, which is also used directly as the playlist index
     * when playing from the menu.
     */
    private int selectedPosition;
    private View selectedView;
    /**
     * Set by onPlaylistEnd when a sura's audio finishes, and consumed once by ON_SURA_LOADED to
     * start the next sura from its first track.
     */
    private boolean autoAdvance = false;
    /**
     * Written by queueAudioDownload. It is false while the mobile-data download prompt waits, so
     * callers skip playFromIndex, and the prompt's download button starts playback itself.
     */
    private boolean playAllowed = true;
    /**
     * True between onPause and onResume. While it is set, ON_SURA_LOADED skips view updates and
     * queueAudioDownload shows no prompt.
     */
    private boolean paused;
    /**
     * The first resume after the launch or a new intent loads from that intent; later resumes
     * reload suraNumber.
     */
    private boolean initialLoad = true;

    /**
     * Taken from the intent's "suraName" extra and passed to buildPlaylist on the menu play path,
     * whereas playFromIndex uses currentSurah.getDescription() instead.
     */
    private String suraName;
    /**
     * At most one dialog is held at a time. While this field is non-null, the show methods
     * redisplay it instead of building a new one.
     */
    private CustomDialog dialog;
    /**
     * A dialog closed by back or an outside tap is let go, so the next one is built afresh.
     */
    private final DialogInterface.OnCancelListener dialogCancelled = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface cancelled) {
            if (dialog == cancelled) {
                dialog = null;
            }
        }
    };
    private QuranAdapter adapter;
    /**
     * Holds the font-size preference that the cached sizes currently reflect. ON_SURA_LOADED
     * compares it with the preference and rescales once for each change.
     */
    private float lastFontSize;
    /**
     * Changed only by loadSura, and only when the store holds that sura; onPause saves it as the
     * last reading sura.
     */
    private int suraNumber;

    /**
     * When the action is "action_notification_quran", onBackPressed reopens QuranActivity and
     * closes the other tracked activities.
     */
    private String action;
    /**
     * Set in loadSura to the store edition whose number matches the requested sura. If no edition
     * matches, it keeps its previous value.
     */
    private QuranEdition currentSurah;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getAction();
        // Registers with MuslimApp's activity stack so that finishAllActivities in onBackPressed
        // can close this screen; onDestroy removes it again.
        MuslimApp.addActivity(this);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_read);

        this.mediaManager = MediaPlayerManager.getInstance(this);
        this.mediaManager.bindMediaService();
        // Registering under the key "quran" routes playback callbacks for Quran audio to the
        // PlaybackListener methods below.
        this.mediaManager.registerListener("quran", this);
        this.fontManager = FontManager.getInstance(this);

        this.ayahListView = (ListView) findViewById(R.id.ayahList);
        this.playPauseButton = (ImageButton) findViewById(R.id.btnPlayPause);
        this.stopButton = (ImageButton) findViewById(R.id.btnStop);
        this.repeatButton = (ImageButton) findViewById(R.id.btnRepeat);
        this.skipButton = (ImageButton) findViewById(R.id.btnSkip);
        this.settingsButton = (ImageView) findViewById(R.id.btnAudioSettings);

        this.ayahListView.setFastScrollEnabled(true);
        this.ayahListView.setOnItemClickListener(this);
        this.ayahListView.setOnItemLongClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.stopButton.setOnClickListener(this);
        this.repeatButton.setOnClickListener(this);
        this.skipButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);
        findViewById(R.id.btnNextSura).setOnClickListener(this);
        findViewById(R.id.btnPreviousSura).setOnClickListener(this);
        findViewById(R.id.btnTextAudioSettings).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);

        // Title sizes are read in pixels from the layout and raised by a factor of 1.2 when the
        // font preference is 1, so 20px becomes 24px.
        this.arabicTitleSize = ((TextView) findViewById(R.id.suraTitleArabic)).getTextSize();
        this.translationTitleSize = ((TextView) findViewById(R.id.suraTitleTranslation)).getTextSize();
        int fontSize = QuranPrefs.getInstance(getApplicationContext()).getFontSize();
        if (fontSize == 1) {
            arabicTitleSize *= 1.2f;
            translationTitleSize *= 1.2f;
        }

        // Below API level 11, it reaches by reflection into AbsListView's private fast-scroller
        // field to swap its thumb drawable. Any exception is swallowed, so the default thumb
        // stays.
        if (Build.VERSION.SDK_INT < 11) {
            try {
                Field f = AbsListView.class.getDeclaredField("mFastScroller");
                f.setAccessible(true);
                Object o = f.get(ayahListView);
                f = f.getType().getDeclaredField("mThumbDrawable");
                f.setAccessible(true);
                f.get(o);
                f.set(o, getResources().getDrawable(R.drawable.fast_scroll_thumb));
            } catch (Exception e) {
            }
        }

        Logger.log("ReadActivity", "mArabicTitleFontSize = " + arabicTitleSize + ",mLastFontSize=" + lastFontSize + ",size=" + QuranPrefs.getInstance(getApplicationContext()).getFontSize());
        // The list starts empty, so the adapter reports zero rows until the first ON_SURA_LOADED
        // message fills it.
        ayahs = new ArrayList<Sura>();
        adapter = new QuranAdapter();
        ayahListView.setAdapter(adapter);
        // Recording the current preference here means the first ON_SURA_LOADED sees no change and
        // does not scale the titles a second time after the 1.2 factor above.
        lastFontSize = QuranPrefs.getInstance(getApplicationContext()).getFontSize();
        Logger.log("ReadActivity", "on Create");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        action = intent.getAction();
        Logger.log("ReadActivity", "onNewIntent");
        // This load runs at once on the calling thread. The resume that follows loads the same
        // intent again on a background thread.
        loadFromIntent(intent);
        // The resume that follows loads this intent again, so its position is not overridden.
        setIntent(intent);
        initialLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
        int index = QuranPrefs.getInstance(getApplicationContext()).getAudioReader();
        // Refreshed on every resume because the audio settings screen opened from this activity
        // can change the reciter.
        settingsButton.setImageResource(playerIconIds[index]);
        // Store reads run off the main thread. Results reach the views only through handler
        // messages, which keep the bookmarks-then-sura order set by loadSura.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (initialLoad) {
                    initialLoad = false;
                    loadFromIntent(getIntent());
                } else {
                    // When a track from the shown sura is current, the list starts at that track's
                    // ayah minus one, so ayah 5 scrolls to row 4; otherwise the saved scroll row
                    // is used.
                    if (mediaManager.getCurrentTrack() != null) {
                        if (mediaManager.getCurrentTrack().getSurahNumber() == suraNumber) {
                            loadSura(suraNumber, 0, mediaManager.getCurrentTrack().getAyahNumber() - 1);
                        } else {
                            loadSura(suraNumber, 0, QuranPrefs.getInstance(getApplicationContext()).getLastReadingScroll());
                        }
                    } else {
                        loadSura(suraNumber, 0, QuranPrefs.getInstance(getApplicationContext()).getLastReadingScroll());
                    }
                }
            }
        }).start();
        // The screen is kept on only when both the auto-scroll and screen-on preferences are set;
        // every other case clears the flag.
        if (QuranPrefs.getInstance(getApplicationContext()).isAutoScroll()) {
            if (QuranPrefs.getInstance(getApplicationContext()).isScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        if (ayahListView != null) {
            // The first visible row is saved as the scroll position, and a later resume without a
            // new intent restores it.
            int index = this.ayahListView.getFirstVisiblePosition();
            QuranPrefs.getInstance(getApplicationContext()).setLastReadingScroll(index);
        }
        QuranPrefs.getInstance(getApplicationContext()).setLastReadingSura(this.suraNumber);
        // The flag is cleared here so the screen is not held on while another activity is in
        // front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MuslimApp.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this activity first. Only for the notification action does it
        // then open QuranActivity and finish every activity in MuslimApp's stack.
        super.onBackPressed();
        if (this.action != null && this.action.equals("action_notification_quran")) {
            startActivity(new Intent(this, QuranActivity.class));
            Stack<Activity> stack = MuslimApp.getActivityStack();
            if (stack != null && stack.size() > 0) {
                MuslimApp.finishAllActivities();
            }
        }
    }

    /**
     * True when no track is current or the current track belongs to the shown sura. With no track
     * at all, playback UI updates therefore treat the shown sura as the playing one.
     */
    private boolean isShownSuraTrack() {
        return mediaManager.getCurrentTrack() == null || mediaManager.getCurrentTrack().getSurahNumber() == suraNumber;
    }

    private void loadFromIntent(Intent intent) {
        // Missing extras default to 0. A sura of 0 is clamped to 1 by loadSura, and the scroll
        // position is read under the key "scollPosition" exactly as spelled.
        int sura = intent.getIntExtra("suraId", 0);
        int ayah = intent.getIntExtra("ayaId", 0);
        suraName = intent.getStringExtra("suraName");
        int pos = intent.getIntExtra("scollPosition", 0);
        loadSura(sura, ayah, pos);
    }

    private void loadSura(int sura, int aya, int scroll) {
        // The sura is clamped to 1 through 114. Going back from sura 1 asks for 0 and reloads sura
        // 1; going forward from 114 asks for 115 and reloads 114.
        if (sura <= 0) {
            sura = 1;
        } else if (sura > 114) {
            sura = 114;
        }
        int numberOfSura = 0;
        ArrayList<QuranEdition> suras = BookmarkStore.getInstance().getSuras();
        if (suras != null) {
            numberOfSura = suras.size();
            // The loop does not stop at a match, so if several editions share a number, the last
            // one becomes currentSurah.
            for (QuranEdition edition : suras) {
                if (edition.getEditionNumber() == sura) {
                    currentSurah = edition;
                }
            }
        }
        ArrayList<AyaKey> bookmarks = BookmarkStore.getInstance().getBookmarks();

        // Bookmarks are posted before the sura message on the same handler. They are therefore set
        // before the new rows bind and show their bookmark icons.
        Message message = handler.obtainMessage();
        message.what = ActivityHandler.ON_BOOKMARK_LOADED;
        message.obj = bookmarks;
        handler.sendMessage(message);

        // The sura is applied only when the store holds at least that many suras. Otherwise
        // suraNumber, the rows and the view stay as they were, and no sura message is sent.
        if (numberOfSura >= sura) {
            suraNumber = sura;
            ArrayList<Sura> ayahs = BookmarkStore.getInstance().getAyahs(sura);
            // Every sura except 1 and 9 gets a placeholder row at index 0, which getView renders
            // as the Bismillah header rather than as an ayah.
            if (sura != 1 && sura != 9) {
                ayahs.add(0, new Sura(0, "", ""));// to add opening Bismillah
            }
            Message onSuraLoadedMessage = handler.obtainMessage();
            onSuraLoadedMessage.what = ActivityHandler.ON_SURA_LOADED;
            // arg1 carries the ayah to highlight: the playing track's ayah while Quran audio
            // plays, otherwise the requested aya. arg2 carries the row to scroll to.
            if (mediaManager.isPlaying() && mediaManager.mediaService.getPlayingType().equals("quran")) {
                onSuraLoadedMessage.arg1 = mediaManager.getCurrentTrack().getAyahNumber();
            } else {
                onSuraLoadedMessage.arg1 = aya;
            }
            onSuraLoadedMessage.arg2 = scroll;
            onSuraLoadedMessage.obj = ayahs;
            handler.sendMessage(onSuraLoadedMessage);
        }
    }

    /**
     * The adapter is refreshed before the jump, so the row at the given position is laid out and
     * placed at the top with no offset.
     */
    public final void scrollToAya(int position) {
        adapter.notifyDataSetChanged();
        ayahListView.setSelectionFromTop(position, 0);

    }

    /**
     * This is a linear scan for an entry that matches both the shown sura and the ayah number. It
     * gives false on a null or empty list.
     */
    private boolean isBookmarked(int ayahNo) {
        if (bookmarks != null) {
            if (bookmarks.size() != 0) {
                int j = bookmarks.size();
                for (int i = 0; i < j; i++) {
                    if (bookmarks.get(i).getSura() == suraNumber && bookmarks.get(i).getAya() == ayahNo) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showAyahMenu() {
        // Nothing is shown once the activity is finishing, because a dialog cannot be attached to
        // a window that is going away.
        if (!isFinishing()) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            View menuLayout = LayoutInflater.from(this).inflate(R.layout.dialog_ayah_menu, null);
            // Every menu entry routes to this activity's onClick, which dismisses the dialog first
            // and then acts by view id.
            View playButton = menuLayout.findViewById(R.id.menuPlay);
            playButton.setOnClickListener(this);
            View bookmarkButton = menuLayout.findViewById(R.id.menuBookmark);
            bookmarkButton.setOnClickListener(this);
            View shareButton = menuLayout.findViewById(R.id.menuShare);
            shareButton.setOnClickListener(this);
            View copyButton = menuLayout.findViewById(R.id.menuCopy);
            copyButton.setOnClickListener(this);

            // selectedPosition must index an existing row. The label and addBookmarkMode both
            // follow whether that row's ayah is already bookmarked.
            if (isBookmarked(ayahs.get(selectedPosition).getAyahNumber())) {
                ((TextView) menuLayout.findViewById(R.id.menuBookmark)).setText(R.string.removeBookmark);
                addBookmarkMode = false;
            } else {
                ((TextView) menuLayout.findViewById(R.id.menuBookmark)).setText(R.string.addBookmark);
                addBookmarkMode = true;
            }
            builder.setTitle(R.string.dialogTitle);
            builder.setView(menuLayout);
            builder.setCancelable(true);

            // The cancel button closes the menu and clears the field, so the next tap builds a
            // fresh menu.
            builder.setPositiveButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            ReadActivity.this.dialog = null;
                        }
                    });
            // If a dialog is still held, that one is shown again and this builder's view is
            // unused. The cancel button, onClick and a cancel by back reset the field so the next
            // menu is rebuilt.
            if (dialog == null) {
                dialog = builder.create();
                dialog.setOnCancelListener(dialogCancelled);
            }
            dialog.show();
        }
    }

    /**
     * Prompts before downloading audio over mobile data. newTracks is null and autoPlay false when
     * no audio directory exists, in which case confirming only tries to play the first track.
     */
    private void showDownloadDialog(final ArrayList<DownloadItem> newTracks, final String destFolder, final String reciterFolder, final boolean autoPlay) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        builder.setTitle(R.string.dialogTitle);
        textView.setText(R.string.downloadPrompt);
        builder.setView(textView);
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ReadActivity.this.dialog = null;
                    }
                });
        // Confirming queues a directory-mode download of the missing tracks, taken from the
        // configured Quran audio base address plus the reciter folder, when autoPlay is set and
        // tracks exist. It then tries track 0 whether or not anything was queued.
        builder.setPositiveButton(getString(R.string.download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ReadActivity.this.dialog = null;
                        if (autoPlay && newTracks != null && newTracks.size() > 0) {
                            DownloadTask task = new DownloadTask(
                                    destFolder,
                                    ServerSettings.get(ReadActivity.this, ServerSettings.QURAN_AUDIO, "http://everyayah.com/data/")
                                            + FileUtils.ensureTrailingSeparator(reciterFolder),
                                    newTracks);
                            task.mode = DownloadTask.TaskMode.DIRECTORY;
                            DownloadTaskManager.getInstance().addTask(task);
                        }
                        playFromIndex(0);
                    }
                });
        // The same rule as the ayah menu applies: a held dialog is shown again, and this builder's
        // view goes unused.
        if (dialog == null) {
            dialog = builder.create();
            dialog.setOnCancelListener(dialogCancelled);
        }
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any click first closes the open dialog, which is how choosing a menu entry also closes
        // the menu.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (id == R.id.menuPlay) {
            // If the reciter changed since the last playback, the change is recorded, the new
            // reciter's files are queued and the selected row plays. If the current track is from
            // the shown sura, the existing playlist is reused. Otherwise downloads are queued and
            // playback starts.
            int index = QuranPrefs.getInstance(getApplicationContext()).getAudioReader();
            if (QuranPrefs.getInstance(getApplicationContext()).getAudioReaderLast() != index) {
                // reciter changed since the last playback
                QuranPrefs.getInstance(getApplicationContext()).setAudioReaderLast(index);
                queueAudioDownload();
                if (playAllowed) {
                    playFromIndex(selectedPosition);
                }
            } else if (mediaManager.getCurrentTrack() != null && currentSurah.getEditionNumber() == mediaManager.getCurrentTrack().getSurahNumber()) {
                ArrayList<MediaTrack> items = mediaManager.getPlaylist();
                if (items == null || items.size() == 0) {
                    // An empty playlist is rebuilt from the shown rows before indexing, and the
                    // size check below skips playback when the position lies past its end.
                    mediaManager.buildPlaylist(ayahs, suraName, suraNumber);
                }
                items = mediaManager.getPlaylist();
                if (items.size() > selectedPosition) {
                    mediaManager.playTrack(items.get(selectedPosition));
                }
            } else {
                queueAudioDownload();
                if (playAllowed) {
                    playFromIndex(selectedPosition);
                }
            }
        } else if (id == R.id.menuBookmark) {
            // Adding appends to the local list and refreshes the rows so the icon appears at once.
            // It then persists the bookmark to the store and shows a toast.
            if (addBookmarkMode) {
                if (ayahs.size() > selectedPosition) {
                    bookmarks.add(new AyaKey(suraNumber, ayahs.get(selectedPosition).getAyahNumber()));
                    adapter.notifyDataSetChanged();
                    BookmarkStore.getInstance().addBookmark(Integer.valueOf(suraNumber), Integer.valueOf(ayahs.get(selectedPosition).getAyahNumber()));
                    Toast.makeText(getApplicationContext(), getString(R.string.bookmarkAdded), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (ayahs.size() > selectedPosition) {
                    int ayahNumber = ayahs.get(selectedPosition).getAyahNumber();
                    if (bookmarks != null) {
                        if (bookmarks.size() != 0) {
                            // The scan runs from the end and stops at the first match, so only one
                            // entry for this sura and ayah is removed locally before the store
                            // removal.
                            for (int i = bookmarks.size() - 1; i >= 0; i--) {
                                if (bookmarks.get(i).getSura() == suraNumber
                                        && bookmarks.get(i).getAya() == ayahNumber) {
                                    bookmarks.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    BookmarkStore.getInstance().removeBookmark(suraNumber,
                            ayahs.get(selectedPosition).getAyahNumber());
                    Toast.makeText(getApplicationContext(), getString(R.string.bookmarkRemoved), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.menuShare) {
            // Renders the selected row's ayah content plus a title into a bitmap and writes it over
            // the single file save.png. A notification pointing at that path is then posted, or
            // at no image when none was written.
            String description = "";
            String image = "";
            if (selectedView != null) {
                // The reference is the sura description followed by the sura and ayah numbers, so
                // ayah 255 of sura 2 becomes the description then "(2:255)".
                String ayahReference = currentSurah.getDescription() + "(" + currentSurah.getEditionNumber() + ":" + ayahs.get(selectedPosition).getAyahNumber() + ")";
                description = getString(R.string.shareText, ayahReference);
                String titleString = getString(R.string.shareImageTitle, ayahReference);
                int textHeight = (int) getResources()
                        .getDimension(R.dimen.shareTitleHeight);
                int paddingBottom = (int) getResources()
                        .getDimension(R.dimen.sharePaddingBottom);
                // Only the row's ayahContent group is drawn, at the row's width and its height
                // plus the bottom padding, with a title band of textHeight pixels holding
                // titleString.
                Bitmap bitmap = ViewToBitmap.drawViewsToBitmap(
                        (ViewGroup) selectedView.findViewById(R.id.ayahContent), selectedView.getWidth(),
                        selectedView.getHeight() + paddingBottom, titleString,
                        textHeight);
                if (bitmap != null) {
                    String path = FileUtils.getPhotoDirectory();
                    boolean isWritable = false;
                    // The file is written only when external storage is writable. Otherwise image
                    // stays empty and sharing goes ahead with the text alone.
                    isWritable = StorageUtil.isExternalStorageWritable();
                    if (isWritable) {
                        File dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // Every share writes to the same file name, so each one overwrites the
                        // image left by the previous share.
                        File file = new File(path + "/save.png");
                        FileOutputStream fos = null;
                        // A failure of createNewFile is ignored, because the FileOutputStream
                        // opened next creates the file anyway when it is absent.
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                        }
                        try {
                            fos = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (fos != null) {
                            if (bitmap != null) {
                                // PNG is lossless, so the quality value of 100 has no effect. The
                                // path is recorded once compress has been called on the open
                                // stream.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                image = file.getPath();
                            }
                            try {
                                fos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            // Called whether or not an image was written, with an empty title, the description
            // text and the image path or an empty string.
            NotificationUtil.showShareDialog(this, "", description, image, 2);
        } else if (id == R.id.menuCopy) {
            if (ayahs.size() > selectedPosition) {
                Sura ayah = ayahs.get(selectedPosition);
                StringBuilder builder = new StringBuilder();
                // The copied text is the Arabic line, then the translation when present, then a
                // newline and a source line formatted with the sura description, sura number and
                // ayah number.
                builder.append(ayah.getArabic() + "\n");
                String text = ayah.getTranslation();
                if (!TextUtils.isEmpty(text)) {
                    builder.append(text);
                }
                try {
                    ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    String copySource = getString(
                            R.string.copySource,
                            currentSurah.getDescription(),
                            currentSurah.getEditionNumber(),
                            ayahs.get(selectedPosition).getAyahNumber());
                    // Below API level 11, the older setText clipboard call is used; newer levels
                    // get a plain-text ClipData with an empty label. A NoClassDefFoundError is
                    // swallowed and leaves the clipboard unchanged.
                    if (Build.VERSION.SDK_INT < 11) {
                        manager.setText(builder.toString() + "\n" + copySource);
                    } else {
                        manager.setPrimaryClip(ClipData.newPlainText("", builder.toString() + "\n" + copySource));
                    }
                } catch (NoClassDefFoundError e) {
                }
            }
            // The toast appears even when the selected position was out of range and nothing was
            // copied.
            Toast.makeText(getApplicationContext(),
                    getString(R.string.copied),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.btnPlayPause) {
            // A reciter change restarts playback at the selected row. In the PLAY state playOrStop
            // runs, and in PAUSE the track resumes only if it belongs to the shown sura, else
            // playback starts at row 0. STOP starts at row 0, and other states do nothing.
            int index = QuranPrefs.getInstance(getApplicationContext()).getAudioReader();
            if (QuranPrefs.getInstance(getApplicationContext()).getAudioReaderLast() != index) {
                // reciter changed since the last playback
                QuranPrefs.getInstance(getApplicationContext()).setAudioReaderLast(index);
                queueAudioDownload();
                if (playAllowed) {
                    playFromIndex(selectedPosition);
                }
            } else if (mediaManager.playState == MediaPlayerManager.PlayState.PLAY) {
                playOrStop();
            } else if (mediaManager.playState == MediaPlayerManager.PlayState.PAUSE) {
                MediaTrack currentTrack = mediaManager.getCurrentTrack();
                if (currentTrack != null && currentTrack.getSurahNumber() == suraNumber) {
                    mediaManager.resumeTrack();
                } else {
                    queueAudioDownload();
                    if (playAllowed) {
                        playFromIndex(0);
                    }
                }
            } else if (mediaManager.playState == MediaPlayerManager.PlayState.STOP) {
                queueAudioDownload();
                if (playAllowed) {
                    playFromIndex(0);
                }
            }
        } else if (id == R.id.btnStop) {
            // This handler acts only while Quran audio from the shown sura plays. It clears the
            // current ayah's highlight and steps back to the previous track.
            if (mediaManager.isPlaying() && mediaManager.mediaService.getPlayingType().equals("quran")
                    && isShownSuraTrack()) {
                MediaTrack currentTrack = mediaManager.getCurrentTrack();
                if (currentTrack != null) {
                    // The row to clear is index ayah minus one for a positive ayah and index 0 for
                    // ayah 0, so ayah 3 clears row 2. The size checks skip rows that do not exist.
                    int ayah = currentTrack.getAyahNumber();
                    if (ayah > 0) {
                        if (ayahs.size() > ayah - 1) {
                            ayahs.get(ayah - 1).setPlaying(false);
                        }
                    } else if (ayah == 0) {
                        if (ayahs.size() > ayah) {
                            ayahs.get(ayah).setPlaying(false);
                        }
                    }
                }
                mediaManager.playPreviousTrack();
            }
        } else if (id == R.id.btnRepeat) {
            // Playback is stopped before the current track is read, and the track's row highlight
            // is then cleared using the same ayah-to-index rule as above.
            if (mediaManager.isPlaying() && mediaManager.mediaService.getPlayingType() == "quran" && isShownSuraTrack()) {
                mediaManager.stopPlayback("quran", true);
                MediaTrack currentTrack = mediaManager.getCurrentTrack();
                if (currentTrack != null) {
                    int ayah = currentTrack.getAyahNumber();
                    if (ayah > 0) {
                        if (ayahs.size() > ayah - 1) {
                            ayahs.get(ayah - 1).setPlaying(false);
                        }
                    } else if (ayah == 0) {
                        if (ayahs.size() > ayah) {
                            ayahs.get(ayah).setPlaying(false);
                        }
                    }
                }
            }
        } else if (id == R.id.btnSkip) {
            // Unlike the handlers above, this one does not check the playing type. It clears the
            // current row's highlight and advances to the next track.
            if (mediaManager.isPlaying() && isShownSuraTrack()) {
                MediaTrack currentTrack = mediaManager.getCurrentTrack();
                if (currentTrack != null) {
                    int ayah = currentTrack.getAyahNumber();
                    if (ayah > 0) {
                        if (ayahs.size() > ayah - 1) {
                            ayahs.get(ayah - 1).setPlaying(false);
                        }
                    } else if (ayah == 0) {
                        if (ayahs.size() > ayah) {
                            ayahs.get(ayah).setPlaying(false);
                        }
                    }
                }
                mediaManager.playNextTrack();
            }
        } else if (id == R.id.btnNextSura) {
            // These loads run on the main thread, and loadSura's clamping keeps the result within
            // 1 to 114.
            loadSura(suraNumber + 1, 0, 0);
        } else if (id == R.id.btnPreviousSura) {
            loadSura(suraNumber - 1, 0, 0);
        } else if (id == R.id.btnTextAudioSettings) {
            startActivity(new Intent(this, QuranTextAudioSettingActivity.class));
        } else if (id == R.id.btnAudioSettings) {
            startActivity(new Intent(this, QuranAudioSettingActivity.class));
        } else if (id == R.id.btnBack) {
            finish();
        }
    }

    private void queueAudioDownload() {
        int index = QuranPrefs.getInstance(getApplicationContext()).getAudioReader();
        // The folder name is the reciter entry plus "_64kbps". For sura 2 the local path is the
        // audio directory, then that folder, then "2" and a separator.
        String reciterFolder = getResources().getStringArray(R.array.reciterFolders)[index] + "_64kbps";
        String destFolder = StorageUtil.getAudioDirectory();
        String path = destFolder + reciterFolder + File.separator + this.suraNumber + File.separator;
        if (destFolder != null) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The directory is listed after it is created. filterNewTracks compares the rows
            // against these file names to find the ayahs still to download.
            String[] files = dir.list();
            if (files != null) {
                ArrayList<DownloadItem> newTracks = MediaPlayerManager
                        .filterNewTracks(ayahs, files, suraNumber);
                // On mobile data a paused activity allows playback without prompting or queueing
                // anything. A visible one blocks playback and shows the download prompt.
                if (NetworkUtils.isMobileDataAvailable(getApplicationContext())) {
                    if (paused) {
                        playAllowed = true;
                    } else {
                        playAllowed = false;
                        showDownloadDialog(newTracks, path,
                                reciterFolder, true);
                    }
                } else {
                    // Off mobile data, playback is always allowed. Missing tracks are queued only
                    // on Wi-Fi, so with no network nothing is downloaded.
                    playAllowed = true;
                    if (NetworkUtils.isWifiConnected(getApplicationContext())) {
                        if (newTracks != null && newTracks.size() > 0) {
                            DownloadTask task = new DownloadTask(
                                    path,
                                    ServerSettings.get(this, ServerSettings.QURAN_AUDIO, "http://everyayah.com/data/")
                                            + FileUtils.ensureTrailingSeparator(reciterFolder),
                                    newTracks);
                            task.mode = DownloadTask.TaskMode.DIRECTORY;
                            DownloadTaskManager.getInstance().addTask(task);
                        }
                    }
                }
            }
        } else if (NetworkUtils.isMobileDataAvailable(getApplicationContext())) {
            playAllowed = false;
            showDownloadDialog(null, destFolder, reciterFolder, false);
        }
    }

    private void playOrStop() {
        MediaTrack currentTrack = mediaManager.getCurrentTrack();
        // Pauses when the current track is from the shown sura and the service is playing Quran
        // audio. Otherwise it cancels the download keyed by the first playlist item's cache key,
        // queues downloads and starts from row 0.
        if (currentTrack != null && currentTrack.getSurahNumber() == suraNumber && mediaManager.mediaService != null && mediaManager.mediaService.getPlayingType().equals("quran")) {
            mediaManager.pauseTrack("quran");
        } else {
            ArrayList<MediaTrack> tracks = mediaManager.getPlaylist();
            if (tracks != null && tracks.size() > 0) {
                String key = tracks.get(0).getCacheKey();
                DownloadTaskManager.getInstance().cancelTask(key);
                Logger.log("ReadActivity", "remove key" + key);
            }
            queueAudioDownload();
            if (playAllowed) {
                playFromIndex(0);
            }
        }
    }

    private void playFromIndex(int index) {
        // The playlist is rebuilt from the shown rows on every call, which needs currentSurah set.
        // Index 3 plays only when the playlist has at least 4 items.
        mediaManager.buildPlaylist(ayahs, currentSurah.getDescription(), suraNumber);
        List<MediaTrack> items = mediaManager.getPlaylist();
        if (items != null && items.size() >= index + 1) {
            mediaManager.playTrack(items.get(index));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id) {
        // In suras 1 and 9 every row opens the menu; elsewhere row 0 is the Bismillah header and
        // is ignored. Returning false leaves the long press unconsumed.
        if (this.suraNumber == 1 || this.suraNumber == 9) {
            selectedPosition = position;
            selectedView = view;
            showAyahMenu();
        } else if (position > 0) {
            selectedPosition = position;
            selectedView = view;
            showAyahMenu();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        // Uses the same rule as a long press: row 0 opens no menu in suras that show the Bismillah
        // header.
        if (this.suraNumber == 1 || this.suraNumber == 9) {
            selectedPosition = position;
            selectedView = view;
            showAyahMenu();
        } else if (position > 0) {
            selectedPosition = position;
            selectedView = view;
            showAyahMenu();
        }
    }

    /**
     * The adapter reads the activity's ayahs list directly, item ids are the positions, and
     * getItem gives null past the end.
     */
    private final class QuranAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            if (ayahs == null || ayahs.size() <= position)
                return null;
            return ayahs.get(position);
        }

        @Override
        public int getCount() {
            return ayahs != null ? ayahs.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holder;
            // Recycled rows are reused, so every branch below resets visibility, the bookmark icon
            // and the background to avoid keeping a previous row's state.
            if (convertView == null) {
                holder = getLayoutInflater().inflate(R.layout.item_ayah, parent, false);
            } else {
                holder = convertView;
            }
            Sura item = null;
            if (ayahs.size() > position) {
                item = ayahs.get(position);
            }

            // the first row holds the Bismillah header, except in suras 1 and 9
            if (position == 0 && suraNumber != 1 && suraNumber != 9) {
                holder.findViewById(R.id.bismillahHeader).setVisibility(View.VISIBLE);
                holder.findViewById(R.id.ayahContent).setVisibility(View.GONE);

            } else {
                holder.findViewById(R.id.ayahContent).setVisibility(View.VISIBLE);
                holder.findViewById(R.id.bismillahHeader).setVisibility(View.GONE);

                if (item != null) {
                    if (isBookmarked(item.getAyahNumber())) {
                        ((ImageView) holder.findViewById(R.id.bookmarkIcon)).setImageResource(R.drawable.ic_bookmark);
                    } else {
                        ((ImageView) holder.findViewById(R.id.bookmarkIcon)).setImageDrawable(null);
                    }
                    TextView arabicText = (TextView) holder.findViewById(R.id.ayahArabic);
                    TextView explainText = (TextView) holder.findViewById(R.id.ayahTranslation);
                    // Sizes are measured once from the first bound row, in pixels, and multiplied
                    // by 1.5 when the font preference is 1, so 20px becomes 30px; later changes
                    // are applied in ON_SURA_LOADED.
                    if (arabicTextSize == 0) {
                        arabicTextSize = arabicText.getTextSize();
                        translationTextSize = explainText.getTextSize();
                        int size = QuranPrefs.getInstance(getApplicationContext()).getFontSize();
                        if (size == 1) {
                            arabicTextSize = arabicTextSize * 1.5f;
                            translationTextSize = translationTextSize * 1.5f;
                        }
                        Logger.log("ReadActivity", "mArabicFontSize = " + arabicTextSize + ",mLastFontSize=" + lastFontSize + ",size=" + QuranPrefs.getInstance(getApplicationContext()).getFontSize());
                    }
                    arabicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, arabicTextSize);
                    arabicText.setTypeface(fontManager.getTypeface());
                    String arabic = item.getArabic();
                    if (!TextUtils.isEmpty(arabic)) {
                        arabicText.setVisibility(View.VISIBLE);
                        if ((suraNumber == 38 && item.getAyahNumber() == 1)
                                || (suraNumber == 68 && item.getAyahNumber() == 1)) {
                            // the first four characters stay outside the processed text
                            String ayah = arabic.substring(4, arabic.length());
                            StringBuilder stb = new StringBuilder();
                            // The format puts the ayah text first, then a space, then the ayah
                            // number in Arabic digits between ornate parentheses, then a
                            // right-to-left mark, before fontManager processes it. This branch
                            // needs the text to have at least four characters.
                            String pageNo = fontManager.processText(String
                                    .format("%2$s \ufd3f%1$s\ufd3e\u200f", ArabicText
                                            .toArabicDigits(item.getAyahNumber()), ayah), true);
                            // Above API level 10 the last character of the processed text is
                            // dropped, so a processed string of 12 characters keeps 11.
                            if (Build.VERSION.SDK_INT > 10) {
                                pageNo = pageNo.substring(0, pageNo.length() - 1);
                            }
                            stb.append(arabic.substring(0, 4) + pageNo);
                            arabicText.setText(stb.toString());
                        } else {
                            String pageNo = fontManager.processText(String
                                    .format("%2$s \ufd3f%1$s\ufd3e\u200f", ArabicText
                                            .toArabicDigits(item.getAyahNumber()), arabic), true);
                            if (Build.VERSION.SDK_INT > 10) {
                                pageNo = pageNo.substring(0, pageNo.length() - 1);
                            }
                            arabicText.setText(pageNo);
                        }
                        // A line-spacing multiplier of 1.4 is applied to every Arabic row that has
                        // text.
                        arabicText.setLineSpacing(0, 1.4f);
                    } else {
                        arabicText.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(item.getTranslation())) {
                        explainText.setVisibility(View.GONE);
                    } else {
                        explainText.setVisibility(View.VISIBLE);
                        explainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, translationTextSize);
                        // The translation is prefixed with item.getAyahNumber(), so 5 gives "5.text".
                        explainText.setText(item.getAyahNumber() + "." + item.getTranslation());
                    }
                }
            }

            // isPlaying is the playing-row flag set by markPlayingAyah; it chooses the
            // highlight background.
            if (item != null) {
                if (item.isPlaying()) {
                    holder.setBackgroundColor(getResources().getColor(R.color.playingAyahBackground));
                } else {
                    holder.setBackgroundResource(R.drawable.ayah_item_background);
                }
            }
            return holder;
        }

    }

    @Override
    public final void onTrackCompleted() {
        // An empty message carries arg1 = 0, so ON_TRACK_COMPLETED calls markPlayingAyah(0): the
        // row numbered 0 is flagged if audio still plays, and every row is cleared otherwise.
        handler.sendEmptyMessage(ActivityHandler.ON_TRACK_COMPLETED);
    }

    @Override
    public final void onError(int what) {
        // Only error code 1 is acted on, as a server error; every other code is ignored.
        if (what == 1) {
            handler.sendEmptyMessage(ActivityHandler.ON_SERVER_ERROR);
        }
    }

    @Override
    public final void onStopped() {
        handler.sendEmptyMessage(ActivityHandler.ON_STOPPED);
    }

    @Override
    public final void onPaused() {
        handler.sendEmptyMessage(ActivityHandler.ON_PAUSED);
    }

    @Override
    public final void onTrackStarted() {
    }

    @Override
    public final void onTrackEnded() {
    }

    @Override
    public final void onPlayRequested() {
        // The icon switches to pause before the download check runs. The playAllowed result of
        // that check is not consulted here.
        handler.sendEmptyMessage(ActivityHandler.PLAY_REQUESTED);
        queueAudioDownload();
    }

    @Override
    public final void onTrackSelected(MediaTrack track) {
        // Selections of tracks from other suras are ignored, so their ayah numbers never highlight
        // rows of the shown sura.
        if (isShownSuraTrack()) {
            Message message = handler.obtainMessage();
            message.what = ActivityHandler.ON_TRACK_SELECTED;
            message.arg1 = track.getAyahNumber();
            handler.sendMessage(message);
        }
    }

    @Override
    public final void onPreparing() {
        if (isShownSuraTrack())
            handler.sendEmptyMessage(ActivityHandler.ON_PREPARING);
    }

    @Override
    public final void onNextTrackReady(MediaTrack track) {
        // Unlike onTrackSelected, this is not filtered by sura; the handler highlights whichever
        // row carries that ayah number.
        Message message = handler.obtainMessage();
        message.what = ActivityHandler.ON_NEXT_TRACK_READY;
        message.arg1 = track.getAyahNumber();
        handler.sendMessage(message);
    }

    @Override
    public final void onPlaylistEnd(MediaTrack track) {
        // For suras below 114 it flags autoAdvance and sends the finished sura's number, so the
        // handler loads the next one, e.g. 3 after 2. After sura 114 it calls playOrStop, and a
        // null track is ignored.
        if (track != null) {
            if (track.getSurahNumber() < 114) {
                this.autoAdvance = true;
                Message message = handler.obtainMessage();
                message.what = ActivityHandler.ON_PLAY_LIST_END;
                message.arg1 = track.getSurahNumber();
                handler.sendMessage(message);
            } else {
                this.playOrStop();
            }
        }
    }

    /**
     * The handler is static and holds the activity only weakly, so queued messages neither keep a
     * closed activity alive nor act on one that has been collected.
     */
    private static final class ActivityHandler extends Handler {
        public static final int ON_SURA_LOADED = 0;
        public static final int ON_BOOKMARK_LOADED = 11;

        public static final int ON_TRACK_SELECTED = 1;
        public static final int ON_PAUSED = 2;
        public static final int PLAY_REQUESTED = 3;
        public static final int ON_STOPPED = 4;
        public static final int ON_PREPARING = 5;
        public static final int ON_TRACK_STARTED = 6;
        public static final int ON_NEXT_TRACK_READY = 7;
        public static final int ON_TRACK_COMPLETED = 8;
        public static final int ON_PLAY_LIST_END = 9;
        public static final int ON_SERVER_ERROR = 10;

        private WeakReference<Activity> activityRef = null;

        public ActivityHandler(Activity activity) {
            super();
            activityRef = new WeakReference<Activity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped without
            // effect.
            ReadActivity activity = (ReadActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case ON_SURA_LOADED:
                        // The new rows replace the old ones in place. The dataset change is
                        // announced further down, after the font and scroll work.
                        if (activity.ayahs != null) {
                            activity.ayahs.clear();
                        }
                        activity.ayahs.addAll((ArrayList<Sura>) msg.obj);
                        // While paused, rescaling, scrolling, titles and controls are skipped, but
                        // the adapter is still notified and autoAdvance is still handled.
                        if (!activity.paused) {
                            int size = QuranPrefs.getInstance(activity.getApplicationContext()).getFontSize();
                            // Size 0 divides the cached sizes and size 1 multiplies them, by 1.5
                            // for rows and 1.2 for titles, so a 30px row drops to 20px on a change
                            // from 1 to 0; any other value only updates lastFontSize.
                            if (size != activity.lastFontSize) {
                                activity.lastFontSize = size;
                                if (size == 0) {
                                    activity.arabicTextSize /= 1.5f;
                                    activity.arabicTitleSize /= 1.2f;
                                    activity.translationTextSize /= 1.5f;
                                    activity.translationTitleSize /= 1.2f;
                                } else if (size == 1) {
                                    activity.arabicTextSize *= 1.5f;
                                    activity.arabicTitleSize *= 1.2f;
                                    activity.translationTextSize *= 1.5f;
                                    activity.translationTitleSize *= 1.2f;
                                }
                            }
                            Logger.log("ReadActivity", "mArabicFontSize = " + activity.arabicTextSize + ",mLastFontSize=" + activity.lastFontSize + ",size=" + size);

                            activity.scrollToAya(msg.arg2);
                            {
                                // The title shows the edition's display name in the Quran
                                // typeface, and the subtitle reads as the sura number, a dot and
                                // the description.
                                TextView titleTextView = (TextView) activity.findViewById(R.id.suraTitleArabic);
                                TextView translatorTextView = (TextView) activity.findViewById(R.id.suraTitleTranslation);
                                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.arabicTitleSize);
                                titleTextView.setTypeface(activity.fontManager.getTypeface());
                                titleTextView.setText(activity.currentSurah.getDisplayName());
                                translatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.translationTitleSize);
                                translatorTextView.setText(activity.suraNumber + "." + activity.currentSurah.getDescription());
                            }
                            if (activity.isShownSuraTrack()) {
                                // When the shown sura is the playing one, the arg1 ayah is
                                // highlighted. During PREPARE the spinner replaces the button;
                                // otherwise the icon shows pause only while Quran audio plays.
                                activity.markPlayingAyah(msg.arg1);
                                // update the play button state
                                if (activity.mediaManager.playState == MediaPlayerManager.PlayState.PREPARE) {
                                    activity.playPauseButton.setVisibility(View.INVISIBLE);
                                    activity.findViewById(R.id.playProgress).setVisibility(View.VISIBLE);
                                } else {
                                    activity.playPauseButton.setVisibility(View.VISIBLE);
                                    activity.findViewById(R.id.playProgress).setVisibility(View.INVISIBLE);
                                    if (activity.mediaManager.isPlaying() && activity.mediaManager.mediaService.getPlayingType().equals("quran")) {
                                        activity.playPauseButton.setImageDrawable(activity
                                                .getResources().getDrawable(
                                                        R.drawable.ic_pause));
                                    } else {
                                        activity.playPauseButton.setImageDrawable(activity
                                                .getResources().getDrawable(
                                                        R.drawable.ic_play));
                                    }
                                }
                                if (QuranPrefs.getInstance(activity.getApplicationContext()).isAutoScroll()) {
                                    // With auto-scroll on, the list follows the playing ayah
                                    // rather than staying at the arg2 scroll row.
                                    activity.scrollToPosition(msg.arg1);
                                }
                            } else {
                                activity.findViewById(R.id.playProgress).setVisibility(
                                        View.INVISIBLE);
                                activity.playPauseButton.setVisibility(View.VISIBLE);
                                activity.playPauseButton.setImageDrawable(activity.getResources()
                                        .getDrawable(R.drawable.ic_play));
                            }
                        }
                        activity.adapter.notifyDataSetChanged();
                        // The flag is cleared before playback starts, so only one sura load
                        // continues the audio after a playlist end.
                        if (activity.autoAdvance) {
                            activity.autoAdvance = false;
                            activity.queueAudioDownload();
                            if (activity.playAllowed) {
                                activity.playFromIndex(0);
                            }
                        }
                        break;
                    case ON_TRACK_SELECTED:
                        // A selected track hides the spinner, shows pause, highlights its ayah
                        // and, with auto-scroll on, scrolls to it.
                        activity.findViewById(R.id.playProgress).setVisibility(View.INVISIBLE);
                        activity.playPauseButton.setVisibility(View.VISIBLE);
                        activity.playPauseButton.setImageDrawable(activity.getResources()
                                .getDrawable(R.drawable.ic_pause));
                        activity.markPlayingAyah(msg.arg1);
                        if (QuranPrefs.getInstance(activity.getApplicationContext()).isAutoScroll()) {
                            activity.scrollToPosition(msg.arg1);
                        }
                        break;
                    case ON_PAUSED:
                        activity.playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play));
                        break;
                    case PLAY_REQUESTED:
                        activity.playPauseButton.setImageDrawable(activity.getResources()
                                .getDrawable(R.drawable.ic_pause));
                        break;
                    case ON_STOPPED:
                        activity.playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play));
                        // Because playback has stopped, markPlayingAyah clears every highlight
                        // whatever number it is given.
                        activity.markPlayingAyah(0);
                        break;
                    case ON_PREPARING:
                        activity.findViewById(R.id.playProgress).setVisibility(View.VISIBLE);
                        activity.playPauseButton.setVisibility(View.INVISIBLE);
                        break;
                    case ON_TRACK_STARTED:
                        activity.markPlayingAyah(msg.arg1);
                        break;
                    case ON_NEXT_TRACK_READY:
                        activity.markPlayingAyah(msg.arg1);
                        break;
                    case ON_TRACK_COMPLETED:
                        activity.markPlayingAyah(msg.arg1);
                        break;
                    case ON_PLAY_LIST_END:
                        // The old rows are emptied at once so they disappear, then the next sura
                        // loads on the main thread, e.g. 3 when sura 2's playlist ended.
                        if (activity.ayahs != null) {
                            activity.ayahs.clear();
                            activity.adapter.notifyDataSetChanged();
                        }
                        activity.loadSura(msg.arg1 + 1, 0, 0);
                        break;
                    case ON_SERVER_ERROR:
                        // If Quran audio is still playing, playOrStop pauses it or restarts it;
                        // the icon is then reset to play and a long toast reports the error.
                        if (activity.mediaManager.isPlaying() && activity.mediaManager.mediaService.getPlayingType().equals("quran")) {
                            activity.playOrStop();
                        }
                        activity.playPauseButton.setImageDrawable(activity.getResources()
                                .getDrawable(R.drawable.ic_play));
                        Toast.makeText(activity, activity.getString(R.string.serverError), Toast.LENGTH_LONG).show();
                        break;
                    case ON_BOOKMARK_LOADED:
                        // The previous list is cleared before the field takes the freshly loaded
                        // list.
                        if (activity.bookmarks != null) {
                            activity.bookmarks.clear();
                        }
                        activity.bookmarks = (ArrayList<AyaKey>) msg.obj;
                        break;
                }
            }
        }
    }

    /**
     * Flags only the row whose getAyahNumber() equals the number, and only while quran-module audio
     * plays. Otherwise every row is cleared whatever number is passed.
     */
    private void markPlayingAyah(int ayahNumber) {
        if (ayahs != null) {
            for (Sura ayah : ayahs) {
                Logger.log("ReadActivity", "mMediaModuleManager.isPlaying()" + mediaManager.isPlaying());
                if (mediaManager.isPlaying() && mediaManager.mediaService.getPlayingType().equals("quran")) {
                    if (ayah.getAyahNumber() == ayahNumber) {
                        ayah.setPlaying(true);
                    } else {
                        ayah.setPlaying(false);
                    }
                } else {
                    ayah.setPlaying(false);
                }
            }
            // The adapter is refreshed only when the list exists, so getView redraws the rows with
            // their new backgrounds.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void scrollToPosition(int position) {
        // The unadjusted position is saved as the last reading aya even when no track is current
        // and no scroll happens.
        QuranPrefs.getInstance(getApplicationContext()).setLastReadingAya(position);
        if (mediaManager.getCurrentTrack() != null) {
            // suras 1 and 9 have no Bismillah row, so each ayah sits one row higher
            if (position > 0 && (suraNumber == 1 || suraNumber == 9)) {
                position--;
            }
            // The distance is negative when the target is past the last visible row or before the
            // first, and 0 when it is visible. With rows 10 to 20 showing, row 25 gives -5 and row
            // 4 gives -6.
            int firstVisible = ayahListView.getFirstVisiblePosition();
            int lastVisible = ayahListView.getLastVisiblePosition();
            int distance = 0;
            if (position > lastVisible) {
                distance = lastVisible - position;
            } else if (position < firstVisible) {
                distance = position - firstVisible;
            }
            // Targets within 10 rows are smooth-scrolled on API level 8 and up. Anything farther
            // jumps there directly with a 10-pixel offset from the top.
            if (Math.abs(distance) <= 10 && Build.VERSION.SDK_INT >= 8) {
                // Visible targets below the first row, and in sura 2 targets below the view too,
                // scroll to the next row bounded by the target. With rows 10 to 20 showing, row 15
                // calls smoothScrollToPosition(16, 15), while row 0 uses (0, 0).
                if (firstVisible - position < 0 && (distance >= 0 || suraNumber == 2)) {
                    if (position == 0) {
                        ayahListView.smoothScrollToPosition(position, position);
                    } else {
                        ayahListView.smoothScrollToPosition(position + 1, position);
                    }
                } else {
                    ayahListView.smoothScrollToPosition(position);
                }
            } else {
                ayahListView.setSelectionFromTop(position, 10);
            }
        }
    }

}
