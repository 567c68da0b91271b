/*
 * Lets the user pick a Quran reciter from a grid. onCreate fills reciters from the
 * R.array.reciters string array, one ReciterItem per entry. ReciterAdapter draws each cell with
 * the icon at the same index in reciterIcons, the name with underscores shown as spaces, and a
 * check mark on the cell whose index equals the reciter saved in QuranPrefs. A tap saves the
 * chosen index as the audio reader and the old one as the last reader, then redraws the grid. If
 * Quran audio is playing, a confirmation dialog comes first, and confirming also stops that
 * playback.
 */
package com.dranonor.muslim.quran;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.view.CustomDialog;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.prefs.QuranPrefs;

import java.util.ArrayList;

public class QuranAudioSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener  {

    /**
     * Drawables indexed by grid position, so entry i belongs to the i-th name in R.array.reciters
     * and the two arrays must keep the same order.
     */
    private static final int[] reciterIcons = {
            R.drawable.reciter_icon_1,
            R.drawable.reciter_icon_2,
            R.drawable.reciter_icon_3,
            R.drawable.reciter_icon_4,
            R.drawable.reciter_icon_5,
            R.drawable.reciter_icon_6,
            R.drawable.reciter_icon_7,
            R.drawable.reciter_icon_8,
            R.drawable.reciter_icon_9};

    private GridView gridView;
    /**
     * Backs the adapter; a reciter's index in this list is the value stored in QuranPrefs.
     */
    private ArrayList<ReciterItem> reciters = null;
    ReciterAdapter reciterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quran_audio_setting);

        // Makes sure the list exists and starts empty, so filling it never adds entries twice.
        if (reciters == null)
            reciters = new ArrayList<ReciterItem>();

        reciters.clear();

        String[] listReciter = getResources().getStringArray(R.array.reciters);
        int listSize = listReciter.length;
        for (int i=0;i<listSize;i++){
            ReciterItem item = new ReciterItem();
            item.name = listReciter[i];
            reciters.add(item);
        }

        ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
        // Starts the screen scrolled to the top.
        scrollView.smoothScrollTo(0,0);

        gridView = (GridView)findViewById(R.id.grid_reciters);
        reciterAdapter = new ReciterAdapter();
        gridView.setAdapter(reciterAdapter);

        gridView.setOnItemClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    final class ReciterAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return reciters != null ? reciters.get(position) : null;
        }

        @Override
        public int getCount() {
            return reciters != null ? reciters.size() : -1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Cells are recycled, so each field below is set on every call; the check icon is made
            // visible or invisible in both branches, so a reused cell never keeps a stale mark.
            if (convertView == null) {
                convertView = LayoutInflater.from(QuranAudioSettingActivity.this).inflate(R.layout.item_reciter, null);
            }

            ImageView imgReciter = (ImageView) convertView.findViewById(R.id.img_reciter);
            imgReciter.setImageResource(reciterIcons[position]);

            ImageView imgCheck = (ImageView) convertView.findViewById(R.id.img_check);

            final ReciterItem item = reciters.get(position);
            if (item != null) {

                final TextView textView = (TextView)convertView.findViewById(R.id.txt_reciter_name);
                // A name such as "First_Reader" is shown as "First Reader".
                textView.setText(reciters.get(position).name.replaceAll("_", " "));

                // Read for each cell, so after notifyDataSetChanged the mark follows the newly
                // saved reciter.
                int audioReader = QuranPrefs.getInstance(getApplicationContext()).getAudioReader();
                if (audioReader == position) {
                    imgCheck.setVisibility(View.VISIBLE);
                    imgCheck.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheck.setVisibility(View.INVISIBLE);
                }

            }

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

        ReciterItem item = reciters.get(position);
        if (item != null) {

            // A dialog appears only when audio is playing and its type is "quran"; in any other
            // case the choice is saved at once in the else branch.
            if (MediaPlayerManager.getInstance(getApplicationContext()).isPlaying() && MediaPlayerManager.getInstance(getApplicationContext()).mediaService.getPlayingType().equals("quran")) {

                // If the activity is closing, no dialog is shown and the tap changes nothing.
                if (!isFinishing()) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);

                    TextView messageBox = (TextView) LayoutInflater.from(QuranAudioSettingActivity.this).inflate(R.layout.dialog_message, null);
                    messageBox.setText(getString(R.string.change_reciter_message));

                    builder.setTitle(R.string.change_reciter_title);
                    builder.setView(messageBox);
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            // The saved reciter is read when the user confirms, not when the cell
                            // was tapped.
                            int oldAudioReader = QuranPrefs.getInstance(getApplicationContext()).getAudioReader();
                            // Tapping the reciter that is already selected saves nothing. For
                            // example, with reader 2 saved, tapping 5 stores reader 5 and last
                            // reader 2, while tapping 2 leaves both unchanged.
                            if (oldAudioReader != position) {
                                QuranPrefs.getInstance(getApplicationContext()).setAudioReader(position);
                                QuranPrefs.getInstance(getApplicationContext()).setAudioReaderLast(oldAudioReader);
                            }
                            reciterAdapter.notifyDataSetChanged();

                            // Playback is checked again because it may have ended while the dialog
                            // was open; only Quran playback is stopped.
                            if (MediaPlayerManager.getInstance(getApplicationContext()).isPlaying() && MediaPlayerManager.getInstance(getApplicationContext()).mediaService.getPlayingType().equals("quran")) {
                                MediaPlayerManager.getInstance(getApplicationContext()).stopPlayback("quran", true);
                            }
                        }
                    });

                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });

                    builder.create().show();
                }

            } else {

                // This is the same update as the confirm path, without a dialog; the last reader
                // is always set from the value read just before.
                int oldAudioReader = QuranPrefs.getInstance(getApplicationContext()).getAudioReader();
                if (oldAudioReader != position) {
                    QuranPrefs.getInstance(getApplicationContext()).setAudioReaderLast(oldAudioReader);
                    QuranPrefs.getInstance(getApplicationContext()).setAudioReader(position);
                }
                // Redraws the grid so the check mark moves to the chosen cell.
                reciterAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Holds only the raw display name; the reciter's identity is its position in reciters.
     */
    private final class ReciterItem {
        private String name;
    }
}
