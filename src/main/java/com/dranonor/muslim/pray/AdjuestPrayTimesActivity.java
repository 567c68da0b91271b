/*
 * Lets the user shift each of six prayer times by -60 to +60 minutes, storing the choice as a
 * string preference under "prayer_times_adjust_" plus the 1-based prayer number. onCreate fills a
 * list with the six prayer names and their saved offsets. Tapping a prayer records its number in
 * selectedPrayerIndex and opens a dialog listing the 121 offset labels, scrolled to the saved one.
 * Picking a label saves it and resets the shared PrayerTimes instance. It then dismisses the
 * dialog and refreshes both lists, so the new offset shows next to the prayer name.
 */
package com.dranonor.muslim.pray;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.view.CustomDialog;

public class AdjuestPrayTimesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * 1-based prayer number (1 to 6) for the open dialog; the dialog list, its checkmarks and the
     * saved key all read it.
     */
    private int selectedPrayerIndex;
    private ListView listView;
    private CustomDialog optionDialog;
    private SharedPreferences prefs;
    private PrayerNameAdapter prayerNameAdapter;
    private OffsetAdapter offsetAdapter;
    /**
     * One label per offset, filled by the OffsetAdapter constructor; index i holds i - 60 followed
     * by the minute suffix.
     */
    private String[] offsetLabels = new String[121];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_pray_times);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be set before the PrayerNameAdapter is built below, because its constructor and
        // getView read this field.
        context = this;
        listView = (ListView) findViewById(R.id.prayer_list);
        prayerNameAdapter = new PrayerNameAdapter();
        listView.setAdapter(prayerNameAdapter);
        listView.setOnItemClickListener(this);
        setTitle(R.string.adjust_pray_times);
        setupBackButton();
        hideLeftIcon();
        hideRightIcon();
        hideMenuIcon();
    }

    /**
     * Shows one row per prayer: its localized name and the saved offset for that prayer.
     */
    private final class PrayerNameAdapter extends BaseAdapter {

        private String[] prayerNames = new String[6];

        public PrayerNameAdapter() {
            // Prayer numbers passed to getPrayerNameRes run 1 to 6, matching the preference key
            // suffix used in getView.
            for (int i = 0; i < 6; i++) {
                prayerNames[i] = MuslimApp.getInstance().getResources().getString(PrayerTimes.getPrayerNameRes(context, i + 1));
            }
        }

        @Override
        public int getCount() {
            return prayerNames.length;
        }

        @Override
        public Object getItem(int position) {
            return prayerNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_prayer_adjust, null);
            }
            if (prayerNames == null || prayerNames.length == 0) {
                return null;
            }
            ((TextView) v.findViewById(R.id.prayer_name)).setText(prayerNames[position]);
            ((TextView) v.findViewById(R.id.prayer_offset)).setText(prefs.getString("prayer_times_adjust_" + (position + 1), "0") + " " + getString(R.string.minute_suffix));
            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        selectedPrayerIndex = position + 1;
        if (!isFinishing()) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(AdjuestPrayTimesActivity.this);
            builder.setTitle(R.string.adjust_offset_title);
            int selectedIndex;
            View dialogView = LayoutInflater.from(AdjuestPrayTimesActivity.this).inflate(R.layout.dialog_adjust_offset, null);
            ListView offsetList = (ListView) dialogView.findViewById(R.id.offset_list);
            // Building the adapter fills offsetLabels, which the matching loop below reads;
            // reversing these steps would hit null labels.
            offsetAdapter = new OffsetAdapter();
            offsetList.setAdapter(offsetAdapter);
            offsetList.setOnItemClickListener(offsetClickListener);
            // Fallback scroll position used when no label matches the saved offset.
            selectedIndex = 56;
            String savedOffset = prefs.getString("prayer_times_adjust_" + selectedPrayerIndex, "0");
            for (int index = 0; index < 121; index++) {
                // Strips the minute suffix to compare the bare number, e.g. a saved "-5" matches
                // index 55, whose label is "-5" plus the suffix.
                if (savedOffset.equalsIgnoreCase(offsetLabels[index].substring(0, offsetLabels[index].indexOf(getString(R.string.minute_suffix))))) {
                    selectedIndex = index;
                }
            }
            offsetList.setSelection(selectedIndex);
            builder.setView(dialogView);
            builder.setCancelable(true);
            builder.setButtonTextColor(getResources().getColorStateList(R.color.dialog_button_text));
            builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Nothing to do: the offset is saved when an item is picked
                }
            });
            optionDialog = builder.create();
            optionDialog.show();
        }
    }

    /**
     * Lists the 121 offsets and checks the one saved for selectedPrayerIndex.
     */
    private final class OffsetAdapter extends BaseAdapter {

        public OffsetAdapter() {
            String min = context.getString(R.string.minute_suffix);
            // Offsets from -60 to +60 minutes
            for (int index = 0; index < 121; index++) {
                // Index 0 gives "-60", index 60 gives "0" and index 120 gives "60", each followed
                // by the minute suffix.
                offsetLabels[index] = (String.valueOf(index - 60) + min);
            }
        }

        @Override
        public int getCount() {
            return offsetLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return offsetLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_adjust_offset, null);
            }
            if (offsetLabels == null || offsetLabels.length == 0) {
                return null;
            }
            ((TextView) v.findViewById(R.id.offset_label)).setText(offsetLabels[position]);
            // Checks or clears the box on every call, because recycled row views keep the state of
            // the row they last showed.
            if (prefs.getString("prayer_times_adjust_" + selectedPrayerIndex, "0").equalsIgnoreCase(offsetLabels[position].substring(0, offsetLabels[position].indexOf(getString(R.string.minute_suffix))))) {
                ((CheckBox) v.findViewById(R.id.offset_check)).setChecked(true);
            } else {
                ((CheckBox) v.findViewById(R.id.offset_check)).setChecked(false);
            }
            return v;
        }
    }

    /**
     * Saves the picked offset for the current prayer and refreshes the display.
     */
    private AdapterView.OnItemClickListener offsetClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position >= 0) {
                String selection = offsetLabels[position].substring(0, offsetLabels[position].indexOf(getString(R.string.minute_suffix)));
                // commit writes synchronously, so the value is stored before PrayerTimes is reset
                // on the next line.
                prefs.edit().putString("prayer_times_adjust_" + selectedPrayerIndex, selection).commit();
                PrayerTimes.getInstance(AdjuestPrayTimesActivity.this).reset();
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                    // The prayer list is refreshed only when the dialog was open and has just been
                    // dismissed.
                    prayerNameAdapter.notifyDataSetChanged();
                }
                offsetAdapter.notifyDataSetChanged();
            }
        }
    };
}
