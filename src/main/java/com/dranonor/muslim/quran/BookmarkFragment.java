/*
 * Lists a "last read" entry followed by the user's Quran bookmarks, and opens ReadActivity at the
 * chosen place. Each resume reloads bookmarks from BookmarkStore on a background thread. The
 * thread hands them to BookmarkHandler as message 0, which builds a fresh adapter on the handler's
 * Looper. List position 0 is always the last-read row, so bookmark i sits at position i + 1
 * throughout. A confirmed long-press posts message 1 with the bookmark index, and the handler
 * deletes it from the store and the list.
 */
package com.dranonor.muslim.quran;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseFragment;
import com.dranonor.muslim.db.BookmarkStore;
import com.dranonor.muslim.font.ArabicText;
import com.dranonor.muslim.font.FontManager;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.view.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BookmarkFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private ArrayList<AyaKey> bookmarks;
    private BookmarkAdapter adapter;
    private ListView listView;
    private QuranActivity quranActivity;
    /**
     * Created with the fragment, so it runs on that thread's Looper. It holds the fragment weakly,
     * and messages that arrive after the fragment is collected are dropped.
     */
    BookmarkHandler handler = new BookmarkHandler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.quranActivity = (QuranActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the layout root gets no parent layout params.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_list, null);
        this.listView = (ListView) layout.findViewById(R.id.list_view);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until message 0 arrives the list has no adapter and shows nothing.
        this.bookmarks = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up bookmarks added or removed while another screen was
        // open.
        new Thread(new Runnable() {
            public final void run() {
                BookmarkStore store = BookmarkStore.getInstance();
                // With no store no message is sent, and the list stays without an adapter.
                if (store != null) {
                    ArrayList<AyaKey> bookmarks = store.getBookmarks();
                    Message msg = BookmarkFragment.this.handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = bookmarks;
                    BookmarkFragment.this.handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this.quranActivity, ReadActivity.class);
        if (position == 0) {
            ArrayList<QuranEdition> surahs = QuranEdition.suras;
            int lastSura = QuranPrefs.getInstance(this.quranActivity.getApplicationContext()).getLastReadingSura();
            // When lastSura is 0 or less, ReadActivity starts with no extras at all.
            if (lastSura > 0) {
                // Sura numbers are 1-based, while suras is 0-based.
                QuranEdition surah = surahs.get(lastSura - 1);
                intent.putExtra("suraId", QuranPrefs.getInstance(this.quranActivity.getApplicationContext()).getLastReadingSura());
                intent.putExtra("ayaId", QuranPrefs.getInstance(this.quranActivity.getApplicationContext()).getLastReadingAya());
                intent.putExtra("suraName", surah.getDescription());
                intent.putExtra("scollPosition", QuranPrefs.getInstance(this.quranActivity.getApplicationContext()).getLastReadingScroll());
            }
        } else {
            // Skips the last-read row. For example, position 3 reads bookmarks index 2.
            AyaKey aya = this.bookmarks.get(position - 1);
            intent.putExtra("suraId", aya.getSura());
            intent.putExtra("ayaId", aya.getAya());
            intent.putExtra("suraName", aya.getName());
            // For a bookmark the scroll position is the 0-based aya, so aya 5 gives 4.
            intent.putExtra("scollPosition", aya.getAya() - 1);
        }
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int position, long id) {
        // The last-read row cannot be deleted, and no dialog is shown on a finishing activity.
        if (position > 0 && !this.quranActivity.isFinishing()) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this.quranActivity);
            builder.setTitle(R.string.delete_bookmark_title);
            builder.setMessage(R.string.delete_bookmark_message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Message msg = BookmarkFragment.this.handler.obtainMessage();
                    msg.what = 1;
                    // arg1 carries the bookmark index, not the list position.
                    msg.arg1 = position - 1;
                    BookmarkFragment.this.handler.sendMessage(msg);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        // A long press on a bookmark is consumed, so lifting the finger does not also open it.
        return position > 0;
    }

    private final class BookmarkAdapter extends BaseAdapter {
        public ArrayList<QuranEdition> surahs;

        @Override
        public final Object getItem(int position) {
            // Row 0 has no data object; other rows return their AyaKey.
            return position <= 0 ? null : BookmarkFragment.this.bookmarks.get(position - 1);
        }

        /**
         * Names each bookmark from the sura list, using getSura() as a 1-based index into it.
         */
        public BookmarkAdapter(ArrayList<QuranEdition> surahs) {
            this.surahs = surahs;
            // The constructor edits the shared AyaKey objects, filling in name and description.
            // For example, sura 2 takes surahs.get(1).
            for (AyaKey k : BookmarkFragment.this.bookmarks) {
                int position = k.getSura();
                QuranEdition edition = this.surahs.get(position - 1);
                k.setName(edition.getDescription());
                k.setDescription(edition.getDisplayName());
            }
        }

        @Override
        public final int getCount() {
            // One extra row for last read.
            return BookmarkFragment.this.bookmarks.size() + 1;
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = BookmarkFragment.this.quranActivity.getLayoutInflater().inflate(R.layout.item_bookmark, parent, false);
            }
            ImageView icon = (ImageView) row.findViewById(R.id.bookmark_icon);
            TextView name = (TextView) row.findViewById(R.id.bookmark_title);
            TextView ayaLine = (TextView) row.findViewById(R.id.bookmark_aya);
            TextView description = (TextView) row.findViewById(R.id.bookmark_arabic_name);
            description.setTypeface(FontManager.getTypeface());
            TextView location = (TextView) row.findViewById(R.id.bookmark_number);
            location.setTypeface(FontManager.getTypeface());
            if (position == 0) {
                int suraIndex = QuranPrefs.getInstance(BookmarkFragment.this.quranActivity.getApplicationContext()).getLastReadingSura();
                // A stored 0 is shown as sura 1, so the row still names a sura.
                if (suraIndex == 0) {
                    ++suraIndex;
                }
                // INVISIBLE keeps the icon's space. GONE collapses the aya line.
                icon.setVisibility(View.INVISIBLE);
                name.setText(R.string.last_read);
                ayaLine.setVisibility(View.GONE);
                // The bounds check leaves the previous text when the index is past the list.
                if (this.surahs != null && this.surahs.size() >= suraIndex) {
                    QuranEdition surah = this.surahs.get(suraIndex - 1);
                    description.setText(FontManager.processText(surah.getDisplayName(), false));
                    location.setText(surah.getDescription());
                }
            } else {
                AyaKey aya = BookmarkFragment.this.bookmarks.get(position - 1);
                // VISIBLE is restored because a recycled view may come from row 0.
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.ic_bookmark);
                ayaLine.setVisibility(View.VISIBLE);
                name.setText(aya.getName());
                description.setText(FontManager.processText(aya.getDescription(), false));
                ayaLine.setText(BookmarkFragment.this.quranActivity.getResources().getString(R.string.aya_number, aya.getAya()));
                // The aya number is shown in Arabic-Indic digits through ArabicText.
                location.setText(FontManager.processText(ArabicText.toArabicDigits(aya.getAya()), false));
            }
            return row;
        }
    }

    static final class BookmarkHandler extends Handler {
        private WeakReference<Fragment> fragmentRef = null;

        public BookmarkHandler(Fragment f) {
            this.fragmentRef = new WeakReference<Fragment>(f);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            BookmarkFragment f = (BookmarkFragment)this.fragmentRef.get();
            if (f != null) {
                switch (msg.what) {
                    case 0:
                        // A null list from the store becomes empty, so getCount and the click
                        // paths can index it.
                        f.bookmarks = (ArrayList<AyaKey>) msg.obj;
                        if (f.bookmarks == null) {
                            f.bookmarks = new ArrayList<AyaKey>();
                        }
                        // A new adapter is built on each load, and it also names the bookmarks.
                        f.adapter = f.new BookmarkAdapter(BookmarkStore.getInstance().getSuras());
                        f.listView.setAdapter(f.adapter);
                        f.adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // The store entry is removed first, then the local list entry at the same
                        // index, then the rows are redrawn.
                        BookmarkStore.getInstance().removeBookmark(f.bookmarks.get(msg.arg1).getSura(),
                                f.bookmarks.get(msg.arg1).getAya());
                        f.bookmarks.remove(msg.arg1);
                        f.adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
