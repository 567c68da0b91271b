/*
 * Lists the downloadable Quran translations, lets the user switch the active one, and downloads,
 * unpacks and imports a missing one. Rows are built from parallel resource arrays. A tap on an
 * installed row changes QuranPrefs' translation language, while a tap on a missing row confirms
 * the size and queues a DownloadTask. DownloadManager callbacks become messages for
 * ActivityHandler, which is the one place item state and progress change after onCreate, and which
 * refreshes the list. Once a file arrives, a background thread extracts the zip and feeds its SQL
 * statements to BookmarkStore under a shared lock, then reports success or failure back through
 * the handler.
 */
package com.dranonor.muslim.quran;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.R;
import com.dranonor.muslim.db.BookmarkStore;
import com.dranonor.muslim.download.DownloadItem;
import com.dranonor.muslim.download.DownloadListener;
import com.dranonor.muslim.download.DownloadManager;
import com.dranonor.muslim.download.DownloadTask;
import com.dranonor.muslim.download.DownloadTaskManager;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.util.Logger;
import com.dranonor.muslim.util.NetworkUtils;
import com.dranonor.muslim.util.ServerSettings;
import com.dranonor.muslim.util.StorageUtil;
import com.dranonor.muslim.util.WindowUtils;
import com.dranonor.muslim.util.ZipUtil;
import com.dranonor.muslim.view.CustomDialog;
import com.dranonor.muslim.view.RoundProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Scanner;

public class QuranTextSettingActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        DownloadListener {

    /**
     * Base URL passed to ServerSettings.get with the TRANSLATION key; each row's file name is
     * appended to whatever that returns, both for the row url and for the DownloadTask.
     */
    private static final String WEBSITE = "http://files.example/download/quran/translation/";

    /**
     * Static, so it outlives any single activity instance and keeps its target referenced until
     * clearCallback or another setCallback; it is invoked on the main thread after each successful
     * import.
     */
    private static DownloadCallback callback;

    public static void setCallback(DownloadCallback dc) {
        callback = dc;
    }

    public static void clearCallback() {
        callback = null;
    }

    public static interface DownloadCallback {
        void onTranslationDownloaded();
    }

    private TranslationAdapter adapter;
    /**
     * One entry per row, in the same order as the resource arrays; package-private and read by the
     * import thread as well as the main thread.
     */
    ArrayList<TranslationItem> translations;
    /**
     * State codes for TranslationItem.state: IDLE until a download starts, DOWNLOADING through
     * download, extraction and import, FINISHED after either success or failure.
     */
    private static final class DownloadState {
        public static final int IDLE = 1;
        public static final int DOWNLOADING = 2;
        public static final int FINISHED = 3;

        private static final int[] ALL_STATES = {
                IDLE, DOWNLOADING, FINISHED
        };

        protected DownloadState() {
        }

    }

    /**
     * Row model. Everything but state and progress is fixed in onCreate, and after that those two
     * change only in ActivityHandler; progress is the percent drawn on the row's round bar.
     */
    final class TranslationItem {
        private String displayName;
        private String imageName;
        private String key;
        private String fileName;
        private String url;
        private int size;
        private int state;
        private int progress;
    }

    /**
     * 开始下载，按索引设置进度
     */
    private static final int DOWNLOAD_STARTED = 0x01;

    /**
     * 下载失败时收到这个消息
     */
    private static final int DOWNLOAD_FILE_FAILED = 0x02;

    /**
     * 下载完成，开始解压并导入数据库
     */
    private static final int EXTRACT_SQL = 0x03;

    /**
     * 某个元素下载的进度
     */
    private static final int DOWNLOAD_FILE_PROGRESS = 0x04;

    /**
     * Extraction and import progress: arg1 is the row index and arg2 the absolute percent to show,
     * starting at 60 once the zip is unpacked.
     */
    private static final int SQL_PROGRESS = 0x05;

    /**
     * 翻译下载并导入完成
     */
    private static final int DOWNLOAD_ALL_FINISHED = 0x06;

    private ListView listView;

    /**
     * 适配器
     */
    private final class TranslationAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return translations != null ? translations.get(i) : null;
        }

        @Override
        public int getCount() {
            return translations != null ? translations.size() : 0;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycled rows carry the previous row's icon and bar, so every branch below sets both the
         * state icon and the bar visibility.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.translation_row, viewGroup, false);
            }
            TranslationItem item = translations.get(i);
            ImageView imageView = (ImageView) view.findViewById(R.id.translation_image);
            imageView.setImageResource(getResources().getIdentifier(item.imageName, "drawable", getPackageName()));
            TextView title = (TextView) view.findViewById(R.id.translation_title);
            title.setText(item.displayName);
            // The flag is marked after a successful import, so here it means the translation is
            // installed: the check icon marks the active language, other installed rows get no
            // icon, and missing ones show the download arrow.
            if (QuranPrefs.getInstance(getApplicationContext()).isFlagSet(item.key)) {
                if (item.key.equals(QuranPrefs.getInstance(getApplicationContext()).getTranslationLanguage())) {
                    ((ImageView) view.findViewById(R.id.translation_state_image)).setImageResource(R.drawable.check);
                } else {
                    ((ImageView) view.findViewById(R.id.translation_state_image)).setImageDrawable(null);
                }

            } else {
                ((ImageView) view.findViewById(R.id.translation_state_image)).setImageResource(R.drawable.download_arrow);
            }
            //初始化显示进度条
            RoundProgressBar bar = (RoundProgressBar) view.findViewById(R.id.translation_progress);
            // While a download, extraction or import runs, the arrow and the bar with the current
            // percent replace whatever icon was chosen above; otherwise the bar is hidden but
            // keeps its layout space.
            if (item.state == DownloadState.DOWNLOADING) {
                ((ImageView) view.findViewById(R.id.translation_state_image)).setImageResource(R.drawable.download_arrow);
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(item.progress);
            } else {
                view.findViewById(R.id.translation_progress).setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    /**
     * Holds the activity only weakly, so messages still queued after it is gone are dropped
     * instead of keeping it alive.
     */
    ActivityHandler handler = new ActivityHandler(this);
    
    /**
     * Static and shared by every instance; imports take it so two finished downloads never write
     * into BookmarkStore at the same time.
     */
    final static byte[] lock = new byte[0];
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.enableHardwareAcceleration(this);
        setContentView(R.layout.translation_view);

        // Rebuilt on every create from four resource arrays read at the same index, so
        // translation_key, translation_images and translation_sizes need at least as many entries
        // as language_name, or the loop throws ArrayIndexOutOfBoundsException.
        if (translations == null) {
            translations = new ArrayList<TranslationItem>();
        }
        translations.clear();
        Resources resources = getResources();
        String[] displayNames = resources.getStringArray(R.array.language_name);
        String[] keys = resources.getStringArray(R.array.translation_key);
        String[] imageNames = getResources().getStringArray(R.array.translation_images);
        int[] sizes = getResources().getIntArray(R.array.translation_sizes);
        for (int i = 0, j = displayNames.length; i < j; i++) {
            TranslationItem item = new TranslationItem();
            item.displayName = displayNames[i];
            item.key = keys[i];
            item.imageName = imageNames[i];
            item.size = sizes[i];
            // For key ab this gives ab.sql.zip; the import later splits the name on dots and takes
            // the first two parts, so a key must contain no dot.
            item.fileName = item.key + ".sql.zip";
            // onCompleted and onCancelled find the row by comparing this string to the URL the
            // download reports, so the two must match exactly.
            item.url = ServerSettings.get(this, ServerSettings.TRANSLATION, WEBSITE) + item.fileName;
            item.progress = 0;
            item.state = DownloadState.IDLE;
            translations.add(item);
        }
        adapter = new TranslationAdapter();
        ScrollView scrollView = (ScrollView) findViewById(R.id.translation_main_view);
        scrollView.smoothScrollTo(0, 0);
        findViewById(R.id.translation_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts until onDestroy, so callbacks keep updating rows while the screen is
        // paused; the refresh shows progress made while it was hidden.
        DownloadManager.getInstance().addListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.translation_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, final long l) {
        TranslationItem item = translations.get(i);
        // For an installed translation, tapping the active one sets the language to an empty
        // string and tapping any other makes it active; nothing is downloaded.
        if (QuranPrefs.getInstance(getApplicationContext()).isFlagSet(item.key)) { //change language
            if (QuranPrefs.getInstance(getApplicationContext()).getTranslationLanguage().equals(item.key)) {
                QuranPrefs.getInstance(getApplicationContext()).setTranslationLanguage("");
            } else {
                QuranPrefs.getInstance(getApplicationContext()).setTranslationLanguage(item.key);
            }
            adapter.notifyDataSetChanged();
        } else {  
            //download translation
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // A row already downloading, extracting or importing ignores further taps.
                if (item.state == DownloadState.DOWNLOADING) {
                    return;
                }
                 //对话框的按钮回调中要访问这里的变量，需要将其声明为final
                final String key = translations.get(i).key;
                // The dialog needs a live window, so nothing is shown while the activity is
                // finishing.
                if (!isFinishing()) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
                    TextView text = (TextView) LayoutInflater.from(this).inflate(R.layout.download_text, null);
                    // Looks the key up again in translation_key; rows are built from that array,
                    // so this gives back the tapped position unless a key repeats, in which case
                    // the first match wins.
                    int index = 0;
                    for (index = 0; index < getResources().getStringArray(R.array.translation_key).length; index++) {
                        if (key.equals(getResources().getStringArray(R.array.translation_key)[index])) {
                            break;
                        }
                    }
                    //没有找到时使用第一个
                    if (index >= getResources().getStringArray(R.array.translation_key).length) {
                        index = 0;
                    }
                    final int downloadIndex = index;
                    // Size in bytes for this row, formatted below with 1024-based units.
                    long length = getResources().getIntArray(R.array.translation_sizes)[index];

                    String sizeStr;
                    long half = 1L;
                    // Each unit branch builds the integer part plus three truncated decimal digits
                    // by long division of the remainder, then rounds half up to one place. For
                    // 1600000 bytes in the MB branch, 1600000 / 1048576 is 1 and the remainder
                    // 551424 gives digits 5, 2, 5, so t is 1.525 and the text is 1.5MB. Negative
                    // sizes print raw, 1 to 1023 bytes show as less than 1 KB, and 0 as 0 KB.
                    if (length < 0) {
                        //error
                        sizeStr = length + "";
                    } else if (length >= 1024 * 1024 * 1024) {
                    	half = 1024 * 1024 * 1024;
                        long a = length % half;
                        long b = 10 * a % half;
                        long c = 10 * b % half;
                        String t = (length / half) + "." + (10 * a / half) + (10 * b / half) + (10 * c / half);
                        sizeStr = String.format("%sGB", new BigDecimal(t).setScale(1, BigDecimal.ROUND_HALF_UP).toString());
                    } else if (length >= 1024 * 1024) {
                    	half = 1024 * 1024;
                        long a = length % half;
                        long b = 10 * a % half;
                        long c = 10 * b % half;
                        String t = (length / half) + "." + (10 * a / half) + (10 * b / half) + (10 * c / half);
                        sizeStr = String.format("%sMB", new BigDecimal(t).setScale(1, BigDecimal.ROUND_HALF_UP).toString());
                    } else if (length >= 1024) {
                    	half = 1024;
                        long a = length % half;
                        long b = 10 * a % half;
                        long c = 10 * b % half;
                        String t = (length / half) + "." + (10 * a / half) + (10 * b / half) + (10 * c / half);
                        sizeStr = String.format("%sKB", new BigDecimal(t).setScale(1, BigDecimal.ROUND_HALF_UP).toString());
                    } else if (length != 0) {
                        sizeStr = "< 1 KB";
                    } else {
                        sizeStr = "0 KB";
                    }

                    text.setText(getString(R.string.download_message, sizeStr));
                    builder.setTitle(R.string.download);
                    builder.setView(text);
                    builder.setCancelable(true); // 允许将对话框关闭
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Queues one archive, key.sql.zip, into the translation folder under
                            // the audio directory, creating the audio directory first when
                            // external storage is writable.
                            dialogInterface.dismiss();
                            String fileName = key + ".sql.zip";
                            ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
                            downloadItems.add(new DownloadItem(fileName));
                            String folder = StorageUtil.getAudioDirectory() + "translation";
                            
                            if (StorageUtil.isExternalStorageWritable()) {
                                File dir = new File(StorageUtil.getAudioDirectory());
                                if (!dir.exists()) dir.mkdir();
                            }
                            
                            DownloadTask task = new DownloadTask(folder, ServerSettings.get(QuranTextSettingActivity.this, ServerSettings.TRANSLATION, WEBSITE), downloadItems);
                            DownloadTaskManager.getInstance().addTask(task);
                            //更新状态
                            Message message = handler.obtainMessage();
                            message.what = DOWNLOAD_STARTED;
                            //设置状态为正在下载
                            message.arg1 = downloadIndex;
                            message.arg2 = 5; //5%
                            handler.sendMessage(message);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.network_unreachable), Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    /**
     * 下载进度更新
     *
     * @param url 每个任务的标识
     */
    @Override
    public final void onProgressChanged(String url, int offset, int total) {
        // The download fills only the first half of the bar: offset 320 of total 1000 gives 32000
        // / 2000 = 16. Only multiples of 4 above 5 are posted, so rows see 8, 12 and so on up to
        // 48, which keeps the message rate down; total must be positive or the division throws.
        int progress = (offset * 100) / (total * 2);
        if (progress % 4 == 0 && progress > 5) {
            Message message = handler.obtainMessage();
            message.what = DOWNLOAD_FILE_PROGRESS;
            //拿到当前任务的url
            message.obj = url;
            message.arg1 = progress;
            handler.sendMessage(message);
        }
        Logger.log("onProgressChanged", "offset = " + offset + ",size=" + total + "progress=:" + progress);
    }

    /**
     * 下载成功，每当收到这个消息，说明已经完成一个文件的下载
     *
     * @param url 当前任务的下载链接
     */
    @Override
    public final void onCompleted(final String url) {
        // Posts EXTRACT_SQL for the matching row first, so the import thread starts before the bar
        // moves to 50; the 50% progress message is posted even when no row matches the URL.
        int s = translations.size();
        //根据传来的url找到任务，开始解压，并把进度设为50%
        for (int i = 0; i < s; i++) {
            if (translations.get(i).url.equals(url)) {
                Message message = handler.obtainMessage();
                //url表明了当前是哪个任务
                message.what = EXTRACT_SQL;
                //拿到任务在数组中的索引
                message.arg1 = i;
                handler.sendMessage(message);
                break;
            }
        }
        Message message = handler.obtainMessage();
        message.what = DOWNLOAD_FILE_PROGRESS;
        //拿到当前任务的url
        message.obj = url;
        message.arg1 = 50;
        handler.sendMessage(message);
    }

    /**
     * 下载失败
     *
     * @param url 当前任务的下载链接
     */
    @Override
    public final void onCancelled(final String url) {
        // Marks the matching row failed; a URL that matches no row is ignored.
        int s = translations.size();
        for (int i = 0; i < s; i++) {
            if (translations.get(i).url.equals(url)) {
                Message message = handler.obtainMessage();
                //url表明了当前是哪个任务
                message.what = DOWNLOAD_FILE_FAILED;
                //拿到任务在数组中的索引
                message.arg1 = i;
                handler.sendMessage(message);
                break;
            }
        }
    }

    /**
     * The activity passed in must be a QuranTextSettingActivity, since handleMessage casts it
     * back; once it is collected every message is dropped.
     */
    static final class ActivityHandler extends Handler {
        private WeakReference<Activity> activityRef = null;

        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            final QuranTextSettingActivity activity = (QuranTextSettingActivity) activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    case DOWNLOAD_STARTED: {
                        TranslationItem translationItem = activity.translations.get(message.arg1);
                        translationItem.state = DownloadState.DOWNLOADING;
                        translationItem.progress = message.arg2;
                        activity.adapter.notifyDataSetChanged();
                        break;
                    }
                    case DOWNLOAD_FILE_FAILED: {
                        // The state becomes FINISHED rather than IDLE, but the installed flag
                        // stays unset, so the row keeps its download arrow and a new tap starts
                        // over.
                        activity.translations.get(message.arg1).state = DownloadState.FINISHED;
                        activity.adapter.notifyDataSetChanged();
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case DOWNLOAD_ALL_FINISHED: {
                        int index = message.arg1;
                        TranslationItem translationItem = activity.translations.get(index);
                        // Selecting the language and marking the flag here is what turns the row
                        // into an installed, checked one on the refresh below.
                        translationItem.state = DownloadState.FINISHED;
                        //设置翻译语言
                        QuranPrefs.getInstance(activity.getApplicationContext()).setTranslationLanguage(translationItem.key);
                        //标记下载成功
                        QuranPrefs.getInstance(activity.getApplicationContext()).markFlagSet(translationItem.key);
                        activity.adapter.notifyDataSetChanged();
                        // Runs on the main thread after the prefs are updated, so the listener
                        // sees the new language.
                        if (callback != null) callback.onTranslationDownloaded();
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.change_translation_success), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case EXTRACT_SQL: {
                        //在后台线程解压并导入数据库
                        final int i = message.arg1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            	int index = i;
                                // The background thread holds the activity strongly until the
                                // import ends and reads the row by index from the shared list.
                                String fileName = activity.translations.get(index).fileName;
                                // ab.sql.zip splits into ab, sql and zip, giving ab.sql as the
                                // extracted file name, in the same folder the download used.
                                String[] parts = fileName.split("\\.");
                                String sqlFile = parts[0] + "." + parts[1];
                                String destination = StorageUtil.getAudioDirectory() + "translation" + File.separator;
                                // If extraction fails the row is marked failed and no import is
                                // tried.
                                if (ZipUtil.extractZip(destination + fileName, destination + sqlFile)) {
                                    //压缩文件解压成功，开始load到数据库
                                    Message message = activity.handler.obtainMessage();
                                    message.what = SQL_PROGRESS;
                                    message.arg1 = i;
                                    message.arg2 = 60; //设置完成60%
                                    activity.handler.sendMessage(message);
                                } else {
                                    activity.handler.obtainMessage(DOWNLOAD_FILE_FAILED, i, 0).sendToTarget();
                                    return;
                                }
                                String sql = destination + sqlFile;
                                boolean imported = false;
                                // Without a BookmarkStore instance, or without the extracted file,
                                // imported stays false and the row ends as failed.
                                synchronized (lock) {
                                	if (null != BookmarkStore.getInstance()) {
	                                File file = new File(sql);
	                                if (file.exists()) {
	                                    Scanner scanner = null;
	                                    try {
	                                        scanner = new Scanner(file, "UTF-8");
	                                        // The \A delimiter makes the whole file a single
	                                        // token, so content is the full text.
	                                        String content = scanner.useDelimiter("\\A").next();
	                                        scanner.close();
	                                        // Statements must end with a semicolon followed by a
	                                        // line feed for this split to separate them.
	                                        String[] stmtList = content.split(";\n");
	                                        int j = stmtList.length;
	                                        // Progress is posted every j / 20 statements: 400
	                                        // statements give modulo 20 and 20 messages of +2
	                                        // each, taking the bar from 60 to about 100; with
	                                        // fewer than 20 statements every one posts.
	                                        int modulo = Math.max(1, j / 20);
	                                        //分成20份
	                                        int stmtIndex;
	                                        for (stmtIndex = 0; stmtIndex < j; stmtIndex++) {
	                                            String stmt = stmtList[stmtIndex];
	                                            // Fragments of five characters or fewer, such as the
	                                            // empty tail after the last separator, and any
	                                            // containing -- CREATE or -- USE are skipped; the
	                                            // rest are stored under this row's key.
	                                            if (stmt.length() > 5 && !stmt.contains("-- CREATE") && !stmt.contains("-- USE")) { //跳过CREATE和USE语句
	                                            	BookmarkStore.insertTranslation(activity.translations.get(index).key, stmt);
	                                            }
	                                            if (stmtIndex % modulo == 0) {
	                                                Message message = activity.handler.obtainMessage();
	                                                message.what = SQL_PROGRESS;
	                                                message.arg1 = index;
	                                                // Adds 2 to the progress the handler last recorded
	                                                // for the row, not to a local count.
	                                                message.arg2 = activity.translations.get(index).progress + 2; //每次+2%
	                                                activity.handler.sendMessage(message);
	                                            }
	                                        }
	                                        // Once the loop has walked every statement, the
	                                        // extracted SQL file is deleted and the import counts
	                                        // as done.
	                                        if (stmtIndex >= j) {
	                                            //加载成功，删除这些文件
	                                            file.delete();
	                                            imported = true;
	                                        }
	                                    } catch (FileNotFoundException e) {
	                                        // A missing file here leaves imported false, so the
	                                        // row is reported failed.
	                                        e.printStackTrace();
	                                    }
	                                }
                                	}
                                }
                                //导入结束
                                Message finished = activity.handler.obtainMessage();
                                // Success selects and flags the translation; anything else goes
                                // through the failure path.
                                finished.what = imported ? DOWNLOAD_ALL_FINISHED : DOWNLOAD_FILE_FAILED;
                                finished.arg1 = i;
                                activity.handler.sendMessage(finished);
                            }
                        }).start();
                        break;
                    }
                    case DOWNLOAD_FILE_PROGRESS: {
                        //未完全下载完成，只修改进度
                        String url = (String) message.obj;
                        int percent = message.arg1;
                        int s = activity.translations.size();
                        for (int i = 0; i < s; i++) {
                            if (url.equals(activity.translations.get(i).url)) {
                                TranslationItem translationItem = activity.translations.get(i);
                                translationItem.progress = percent;
                                translationItem.state = DownloadState.DOWNLOADING;
                                break;
                            }
                        }
                        activity.adapter.notifyDataSetChanged();
                        break;
                    }
                    case SQL_PROGRESS: {
                        int index = message.arg1;
                        TranslationItem translationItem = activity.translations.get(index);
                        // arg2 is absolute, not an increment, so the bar shows exactly what the
                        // import thread computed.
                        translationItem.progress = message.arg2;
                        translationItem.state = DownloadState.DOWNLOADING;
                        activity.adapter.notifyDataSetChanged();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
