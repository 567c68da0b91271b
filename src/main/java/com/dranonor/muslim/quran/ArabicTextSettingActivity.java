/*
 * Lets the user choose one of five Arabic text options from a list, with a checkbox marking the
 * current one and a preview line drawn in the matching typeface. The chosen list index is saved to
 * QuranPrefs on each tap. FontManager then reloads its typeface, and the preview redraws a fixed
 * Arabic sample through FontManager.processText.
 */
package com.dranonor.muslim.quran;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.font.FontManager;
import com.dranonor.muslim.prefs.QuranPrefs;

public class ArabicTextSettingActivity extends BaseActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private OptionAdapter adapter;
    private ListView listView;
    private final int optionCount;
    private TextView previewView;

    public ArabicTextSettingActivity() {
        this.adapter = new OptionAdapter();
        // Five rows: row 0 is the default text, and rows 1 to 4 are numbered styles.
        this.optionCount = 5;
    }

    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_arabic_text_setting);
        // Read before the adapter is attached, so the first drawing already checks the saved row.
        this.selectedIndex = QuranPrefs.getInstance(getApplicationContext()).getFontSelectedIndex();
        this.listView = (ListView) findViewById(R.id.arabic_text_list);
        this.previewView = (TextView) findViewById(R.id.arabic_text_preview);
        this.listView.setOnItemClickListener(this);
        this.listView.setAdapter(this.adapter);
        showPreview();
        this.adapter.notifyDataSetChanged();
        findViewById(R.id.back_button).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The index is written again on pause, so the last selection is stored however the screen
        // is left.
        QuranPrefs.getInstance(getApplicationContext()).setFontSelectedIndex(this.selectedIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The list position is the stored index itself: 0 is the default and n is style n.
        this.selectedIndex = index;
        QuranPrefs.getInstance(getApplicationContext()).setFontSelectedIndex(this.selectedIndex);
        FontManager.getInstance(getApplicationContext());
        // This runs after the new index is saved and before showPreview reads getTypeface(), so
        // the preview shows the new choice.
        FontManager.loadTypeface();
        this.adapter.notifyDataSetChanged();
        showPreview();
    }

    private void showPreview() {
        FontManager.getInstance(getApplicationContext());
        Typeface tf = FontManager.getTypeface();
        this.previewView.setTypeface(tf);
        TextView textView = this.previewView;
        FontManager.getInstance(this);
        textView.setText(FontManager.processText("عرض أنواع أذان وإجازات غير سنية", true));
    }

    private final class OptionAdapter extends BaseAdapter {
        private OptionAdapter() {
        }

        @Override
        public final Object getItem(int position) {
            // Rows carry no data object, and ids are the row positions.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final int getCount() {
            return ArabicTextSettingActivity.this.optionCount;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = ArabicTextSettingActivity.this.getLayoutInflater().inflate(R.layout.item_arabic_text_option, parent, false);
            }
            // Row 0 gets the default label. Other rows format arabic_text_style with the position,
            // so row 3 is labeled with "3".
            if (position == 0) {
                ((TextView) row.findViewById(R.id.option_name)).setText(R.string.default_arabic_text);
            } else {
                ((TextView) row.findViewById(R.id.option_name)).setText(ArabicTextSettingActivity.this.getString(R.string.arabic_text_style, String.valueOf(position)));
            }
            // Both branches set the checkbox, because a recycled row may still hold another row's
            // checked state.
            if (ArabicTextSettingActivity.this.selectedIndex == position) {
                ((CheckBox) row.findViewById(R.id.option_check)).setChecked(true);
            } else {
                ((CheckBox) row.findViewById(R.id.option_check)).setChecked(false);
            }
            return row;
        }
    }
}
