/*
 * Shows a scrollable list of numbered names, each with Arabic text, a transliteration and a
 * meaning. onCreate fills the static names field from a bundled JSON asset and a string-array
 * resource, then gives the ListView a NameAdapter. The adapter keeps no list of its own and reads
 * that static field for its count, items, ids and rows, so names must be assigned before the
 * adapter is attached. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.dranonor.muslim.names;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.R;
import com.dranonor.muslim.font.FontManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllahNamesActivity extends BaseActivity {
    
    /**
     * Static and shared by every NameAdapter. It is null until onCreate assigns it, and each new
     * activity instance replaces it.
     */
    private static List<AllahName> names;
    
    /**
     * Holds the four text views of one row so that a reused row skips the findViewById lookups.
     */
    public static final class ViewHolder {
        public TextView arabicView;
        public TextView meaningView;
        public TextView transliterationView;
        public TextView numberView;
    }
    
    public static final class NameAdapter extends BaseAdapter {
        
        private Context context;
        
        public NameAdapter(Context context) {
            this.context = context;
        }
        
        @Override
        public final int getCount() {
            return names.size();
        }
        
        @Override
        public final Object getItem(final int position) {
            return names.get(position);
        }
        
        @Override
        public final long getItemId(final int position) {
            // The id is the 1-based display number, so position 0 has id 1.
            return names.get(position).number;
        }
        
        @Override
        public final View getView(final int position, final View rowView, final ViewGroup parent) {
            
            View view = rowView;
            // Only a new row is inflated and given a holder. A reused row already carries its
            // holder in its tag, which the code below reads back in both cases.
            if (view == null) {
                final ViewHolder holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.name_item, null);
                holder.arabicView = (TextView) view.findViewById(R.id.name_arabic);
                holder.meaningView = (TextView) view.findViewById(R.id.name_meaning);
                holder.transliterationView = (TextView) view.findViewById(R.id.name_translation);
                holder.numberView = (TextView) view.findViewById(R.id.name_number);
                // getInstance is called with the context before each static FontManager call, and
                // its return value is not used.
                FontManager.getInstance(context);
                holder.arabicView.setTypeface(FontManager.getTypeface());
                view.setTag(holder);
            }
            
            final ViewHolder holder = (ViewHolder) view.getTag();
            final AllahName name = names.get(position);
            // Number 7, for example, is shown as "7. ".
            holder.numberView.setText(name.number + ". ");
            holder.transliterationView.setText(name.transliteration);
            FontManager.getInstance(context);
            // The Arabic text is passed through FontManager.processText with false before it is
            // shown. The typeface for this view was set when the row was created.
            holder.arabicView.setText(FontManager.processText(name.arabic, false));
            holder.meaningView.setText(name.meaning);
            return view;
        }
    }
    
    public final class AllahName {
        public int number;
        public String arabic;
        public String transliteration;
        public String meaning;
        
        public AllahName(final int number, final String arabic, final String transliteration, final String meaning) {
            this.number = number;
            this.arabic = arabic;
            this.transliteration = transliteration;
            this.meaning = meaning;
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allah_names);
        setTitle(R.string.title_activity_namesofallah);
        setupBackButton();
        hideLeftIcon();
        // This must run before the adapter is set below, because the adapter's getCount reads
        // names.
        names = loadNames();
        final ListView namesListView = (ListView) findViewById(R.id.namesofallah_listview);
        namesListView.setAdapter(new NameAdapter(this));
        namesListView.setOnItemClickListener(null);
        namesListView.setOnLongClickListener(null);
    }
    
    /**
     * Builds the list by pairing JSON item i with meanings[i] and numbering it i + 1. Any
     * exception is swallowed and the entries added so far are returned. A missing asset gives an
     * empty list, and having fewer meanings than JSON items stops the list at the last item that
     * has a meaning.
     */
    private List<AllahName> loadNames() {
        
        final List<AllahName> namesOfAllah = new ArrayList<AllahName>();
        try {
            final InputStream is = this.getAssets().open("allahnames.json");
            // The value from available() is taken as the whole asset size, and one read is
            // expected to fill the buffer. The bytes are decoded with the platform default
            // charset.
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            final JSONArray json = new JSONArray(new String(buffer));
            final String[] meanings = this.getResources().getStringArray(R.array.name_meaning);
            for (int i = 0; i < json.length(); i++) {
                final JSONObject obj = json.getJSONObject(i);
                final String arabic = obj.getString("arabic");
                final String transliteration = obj.getString("transliteration");
                final String meaning = meanings[i];
                // Replaces dotted consonants with plain letters, but long-vowel marks are not in
                // the list. For example, "Raḥīm" becomes "Rahīm".
                final String trans = transliteration.replace('ḥ', 'h').replace('ṣ', 's').replace('Ḥ', 'H').replace('Ṣ',
                        'S').replace('ḍ', 'd').replace('Ḍ', 'D').replace('ṭ', 't').replace('ẓ', 'z').replace('Ẓ', 'Z');
                final AllahName name = new AllahName(i + 1, arabic, trans, meaning);
                namesOfAllah.add(name);
            }
        } catch (final Exception e) {
        }
        return namesOfAllah;
    }
}
