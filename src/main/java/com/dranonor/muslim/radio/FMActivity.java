/*
 * Shows a single-choice list of FM stations and plays the chosen one through the shared
 * MediaPlayerManager. onCreate binds the media service, registers this screen as the player's "fm"
 * listener and fills the list from the station names array. A tap saves the row position in
 * ConfigPrefs and plays the URL at the same position in the station URLs array. onResume re-ticks
 * the saved row, and onDestroy removes the listener. Four player callbacks set the state line; the
 * rest leave it as it is.
 */
package com.dranonor.muslim.radio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.R;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.mediaplay.MediaTrack;
import com.dranonor.muslim.mediaplay.PlaybackListener;
import com.dranonor.muslim.prefs.ConfigPrefs;
import com.dranonor.muslim.view.FMListView;

/**
 * The FM radio screen, behind the home grid's FM tile and the FM notification: the stations of
 * fmStationNames. A tap plays the station through MediaPlayerManager.playFmStation and keeps it as
 * the FM playing item, which is ticked when the screen comes back; the line above the list follows
 * the player's "fm" state.
 */
public class FMActivity extends BaseActivity implements AdapterView.OnItemClickListener, PlaybackListener {

    private MediaPlayerManager mediaManager;
    private FMListView stationList;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm);
        setTitle(R.string.fm_title);
        setupBackButton();
        hideLeftIcon();

        // The application context is passed because it outlives this screen, unlike the activity
        // itself.
        mediaManager = MediaPlayerManager.getInstance(getApplicationContext());
        mediaManager.bindMediaService();
        // The key "fm" must match the one in onDestroy, or callbacks keep reaching a destroyed
        // screen's views.
        mediaManager.registerListener("fm", this);

        stateView = (TextView) findViewById(R.id.fm_state);
        stationList = (FMListView) findViewById(R.id.fm_list);
        // Single choice mode together with the single-choice row layout ticks at most one station
        // at a time.
        stationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        stationList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.fmStationNames)));
        stationList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A negative value means no station has been saved, so nothing is ticked.
        int item = ConfigPrefs.getInstance(this).getFmPlayingItem();
        if (item >= 0) {
            stationList.setItemChecked(item, true);
        }
    }

    @Override
    protected void onDestroy() {
        // This runs before super.onDestroy so that player events stop updating stateView once the
        // screen is gone.
        mediaManager.unregisterListener("fm");
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes both fmStationNames and fmStationUrls, so the two arrays must list
        // the stations in the same order. A shorter URL array throws
        // ArrayIndexOutOfBoundsException for the extra rows.
        ConfigPrefs.getInstance(this).setFmPlayingItem(position);
        mediaManager.playFmStation(getResources().getStringArray(R.array.fmStationUrls)[position]);
    }

    @Override
    public void onPreparing() {
        stateView.setText(R.string.fm_connecting);
    }

    @Override
    public void onTrackSelected(MediaTrack track) {
        stateView.setText(R.string.fm_playing);
    }

    @Override
    public void onStopped() {
        stateView.setText(R.string.fm_stopped);
    }

    @Override
    public void onTrackCompleted() {
        // A finished stream is shown the same way as an explicit stop.
        stateView.setText(R.string.fm_stopped);
    }

    /**
     * Errors leave the state line showing its last text.
     */
    @Override
    public void onError(int error) {
    }

    @Override
    public void onPlaylistEnd(MediaTrack track) {
    }

    @Override
    public void onNextTrackReady(MediaTrack track) {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onPlayRequested() {
    }

    @Override
    public void onTrackStarted() {
    }

    @Override
    public void onTrackEnded() {
    }
}
