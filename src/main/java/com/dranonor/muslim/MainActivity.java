/*
 * Builds the home screen: a prayer time card whose location control opens a picker, and a
 * draggable grid of feature tiles built from two parallel arrays. Each tile carries a fixed id,
 * its index in those arrays, and a tap switches on the id of the item at the tapped position, not
 * on the position itself. The card is refreshed on resume and after a location is chosen, and
 * stopped on pause.
 */
package com.dranonor.muslim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dranonor.muslim.model.ChannelItem;
import com.dranonor.muslim.names.AllahNamesActivity;
import com.dranonor.muslim.nearby.NearByListActivity;
import com.dranonor.muslim.pray.LocationBean;
import com.dranonor.muslim.pray.PrayActivity;
import com.dranonor.muslim.qibla.LocationPicker;
import com.dranonor.muslim.qibla.QiblaActivity;
import com.dranonor.muslim.quran.QuranActivity;
import com.dranonor.muslim.view.DragGrid;
import com.dranonor.muslim.view.GridDragAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the prayer time card, and over it a sliding panel with the feature grid. A tap
 * on a tile opens its screen; a long press drags the tile to a new place. The last tile (Premium)
 * stays last.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        LocationPicker.OnLocationChosenListener {
    /**
     * TILE_NAMES and TILE_ICONS are parallel: index i gives one tile's label and icon, and i is
     * also the id the switch in onItemClick maps to a screen, so both arrays and the switch must
     * keep the same order.
     */
    private static final int[] TILE_NAMES = {R.string.tile_quran, R.string.tile_prayer, R.string.tile_qibla,
            R.string.tile_calendar, R.string.tile_names, R.string.tile_nearby, R.string.tile_radio,
            R.string.tile_feedback, R.string.tile_premium};
    private static final int[] TILE_ICONS = {R.drawable.tile_quran, R.drawable.tile_prayer, R.drawable.tile_qibla,
            R.drawable.tile_calendar, R.drawable.tile_names, R.drawable.tile_nearby, R.drawable.tile_radio,
            R.drawable.tile_feedback, R.drawable.tile_premium};

    private PrayTimeCard prayTimeCard;
    private GridDragAdapter adapter;
    private LocationPicker locationPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prayTimeCard = new PrayTimeCard(this, findViewById(android.R.id.content));
        prayTimeCard.setLocationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built on the first tap only and then reused, so its listener is
                // set once.
                if (locationPicker == null) {
                    locationPicker = new LocationPicker(MainActivity.this);
                    locationPicker.setOnLocationChosenListener(MainActivity.this);
                }
                locationPicker.show();
            }
        });

        List<ChannelItem> items = new ArrayList<ChannelItem>();
        for (int i = 0; i < TILE_NAMES.length; i++) {
            ChannelItem item = new ChannelItem();
            // id stays the original index and is what onItemClick reads; position only starts
            // equal to it.
            item.id = i;
            item.position = i;
            item.resId = TILE_ICONS[i];
            item.name = getString(TILE_NAMES[i]);
            items.add(item);
        }
        adapter = new GridDragAdapter(this, items);
        DragGrid grid = (DragGrid) findViewById(R.id.feature_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        grid.setEditMode(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop in onPause, so the card is refreshed each time the screen comes back
        // into view.
        prayTimeCard.refresh();
        // The premium tile goes once premium is bought.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        prayTimeCard.stop();
    }

    @Override
    public void onLocationChosen(LocationBean location) {
        // The chosen location is not read here; only the card is refreshed.
        prayTimeCard.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Switching on id keeps a moved tile working: if the Qibla tile (id 2) is dragged to
        // position 0, a tap at position 0 still reads id 2 and opens QiblaActivity.
        switch (adapter.items.get(position).id) {
            case 0:
                intent = new Intent(this, QuranActivity.class);
                break;
            case 1:
                intent = new Intent(this, PrayActivity.class);
                break;
            case 2:
                intent = new Intent(this, QiblaActivity.class);
                break;
            case 3:
                intent = new Intent("com.dranonor.muslim.calendar.ACTION_ISLAMIC_CALENDAR_ACTIVITY");
                break;
            case 4:
                intent = new Intent(this, AllahNamesActivity.class);
                break;
            case 5:
                intent = new Intent(this, NearByListActivity.class);
                break;
            case 6:
                intent = new Intent("com.dranonor.muslim.radio.ACTION_FM_ACTIVITY");
                break;
            case 7:
                intent = new Intent(this, FeedBackActivity.class);
                break;
            // Catches id 8, the Premium tile, and any id above it.
            default:
                intent = new Intent("com.dranonor.muslim.billing.ACTION_PREMIUM_ACTIVITY");
                break;
        }
        // Limits every intent to this app's package, so the action-string intents resolve only to
        // this app's own activities; if none matches, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage(getPackageName());
        startActivity(intent);
    }
}
