/*
 * Shows a dialog for choosing the location used by PrayerTimes, either from a text search or from
 * a GPS fix. show() must run first, because it inflates the layout and assigns the views that
 * every later step writes to. Work that may run off the main thread, such as repository search
 * results and GPS fixes turned into a LocationBean, is posted as a numbered Message to the
 * main-looper handler, which alone updates the views. Message 1 carries search results, 2 an empty
 * search, 3 a resolved GPS location, and 4 starts the GPS search. Picking a list entry or
 * confirming the GPS result saves the location through PrayerTimes, closes the dialog, notifies
 * the OnLocationChosenListener and calls PreferenceUtil.enableManualLocation.
 */
package com.dranonor.muslim.qibla;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.R;
import com.dranonor.muslim.pray.LocationBean;
import com.dranonor.muslim.pray.LocationRepository;
import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.util.KeyboardHider;
import com.dranonor.muslim.util.PermissionUtil;
import com.dranonor.muslim.util.PreferenceUtil;
import com.dranonor.muslim.view.CustomDialog;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

public final class LocationPicker implements LocationRepository.OnLocationsLoadedListener {

    Context context;

    /**
     * Built in show() and null until then, which is why the pick handlers check it before
     * dismissing.
     */
    CustomDialog dialog;

    EditText searchEditText;

    private Button confirmButton;
    private TextView hintText;
    private TextView locationNameText;
    private View statusView;

    /**
     * Optional; the pick handlers skip the callback while it is null.
     */
    OnLocationChosenListener listener;
    private View contentView = null;
    private KeyboardHider keyboardHelper = null;

    public LocationPicker(Context context){
        this.context = context;
        keyboardHelper = new KeyboardHider();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 carries the List<LocationBean> passed to onLocationsLoaded, hence
                    // the unchecked cast.
                    showLocations((List<LocationBean>) msg.obj);
                    break;
                case 2:
                    showLocations(null);
                    break;
                case 3:
                    // The found colour is set first; below, it is replaced by the failed drawable
                    // when the bean has neither an admin area nor a country name.
                    statusView.setBackgroundColor(context.getResources().getColor(R.color.location_found));
                    final LocationBean bean = (LocationBean) msg.obj;
                    locationNameText.setVisibility(View.VISIBLE);

                    // Label rule: with both parts the label reads "admin,country", e.g.
                    // "Giza,Egypt"; one part alone is shown by itself; with neither, the label and
                    // confirm button are hidden and the hint is shown.
                    if (!TextUtils.isEmpty(bean.getAdminArea()) && !TextUtils.isEmpty(bean.getCountryName())) {
                        locationNameText.setText(bean.getAdminArea() + "," + bean.getCountryName());
                        confirmButton.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(bean.getAdminArea())) {
                        locationNameText.setText(bean.getAdminArea());
                        confirmButton.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(bean.getCountryName())) {
                        locationNameText.setText(bean.getCountryName());
                        confirmButton.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.GONE);
                    } else {
                        locationNameText.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        hintText.setVisibility(View.VISIBLE);
                        statusView.setBackgroundResource(R.drawable.location_failed);
                    }

                    // Replaced on every message 3, so confirming always applies the most recent
                    // fix; the bean is saved before the dialog closes and the listener runs.
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrayerTimes.getInstance(context).setLocation(bean);
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();

                            if (listener != null) {
                                listener.onLocationChosen(bean);
                            }
                            PreferenceUtil.enableManualLocation();
                        }
                    });
                    break;
                case 4:
                    // Message 4 arrives 500 ms after show(). If the permission is already granted,
                    // the GPS search starts at once; otherwise it starts only if the user grants
                    // it.
                    if (PermissionUtil.hasPermission(MuslimApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        LocationFinder.getInstance().addListenerAndSearch(locationListener, false);
                    } else {
                        // A null activity is replaced by a single non-granted Permission, so the
                        // subscriber below does nothing; the doOnNext and error consumers are
                        // empty, so a denial or an error leaves the search unstarted.
                        FragmentActivity activity = (FragmentActivity) context;
                        (activity == null ? Observable.just(new Permission("", false))
                                : PermissionUtil.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION).doOnNext(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {

                                    }
                                })).subscribe(
                                new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        if (((Permission) o).granted) {
                                            LocationFinder.getInstance().addListenerAndSearch(locationListener, false);
                                        }
                                    }
                                },
                                new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {

                                    }
                                });
                    }
                    break;
            }
        }
    };

    /**
     * Builds a new adapter on each call; a null or empty list hides the ListView and shows the
     * empty view instead.
     */
    private void showLocations(final List<LocationBean> list) {
        ListView listView = (ListView) contentView.findViewById(R.id.location_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        TextView emptyView = (TextView) contentView.findViewById(R.id.empty_view);
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            LocationAdapter adapter = new LocationAdapter(list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Closing the dialog also triggers the dismiss listener from show(), which
                    // cancels the pending GPS start and removes locationListener from
                    // LocationFinder.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    // Saved with the application context, while the confirm button passes the
                    // picker's own context.
                    PrayerTimes.getInstance(MuslimApp.getInstance()).setLocation(list.get(position));

                    if (listener != null) {
                        listener.onLocationChosen(list.get(position));
                    }
                    PreferenceUtil.enableManualLocation();
                }
            });
        }
    }

    /**
     * Receives GPS search events from LocationFinder once message 4 registers it; it is removed
     * again when the dialog is dismissed.
     */
    LocationCallback locationListener = new LocationCallback() {

        @Override
        public void onSearchStarted() {
            statusView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.locating));
            locationNameText.setText(R.string.Locating);
            hintText.setVisibility(View.GONE);
        }

        @Override
        public void onLocationUnavailable() {
            // Both an unavailable and a disabled location produce this same failure state, with
            // the hint visible.
            statusView.setBackgroundResource(R.drawable.location_failed);
            locationNameText.setText(R.string.LocationFailed);
            hintText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLocationDisabled() {
            statusView.setBackgroundResource(R.drawable.location_failed);
            locationNameText.setText(R.string.LocationFailed);
            hintText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLocationFound(final Location loc) {

            // The LocationBean is built on a worker thread and handed to the handler as message 3,
            // so the views are only touched on the main thread.
            new Thread() {
                @Override
                public void run() {
                    LocationBean bean = LocationFinder.getInstance().buildLocationBean(loc, context);
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = bean;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    };

    public void show() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_location, null);
        final LinearLayout listLayout = (LinearLayout) contentView.findViewById(R.id.list_layout);
        final RelativeLayout detailLayout = (RelativeLayout) contentView.findViewById(R.id.detail_layout);

        statusView = contentView.findViewById(R.id.status);
        locationNameText = (TextView) contentView.findViewById(R.id.location_name);
        hintText = (TextView) contentView.findViewById(R.id.location_hint);
        confirmButton = (Button) contentView.findViewById(R.id.confrim);

        RadioGroup tabGroup = (RadioGroup) contentView.findViewById(R.id.location_tab);

        // Starts the GPS search half a second after the dialog is built; onDismiss cancels it if
        // the dialog closes first.
        handler.sendEmptyMessageDelayed(4, 500);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.list_tab) {
                    listLayout.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden tab's space in the layout.
                    detailLayout.setVisibility(View.INVISIBLE);
                } else if (checkedId == R.id.detail_tab) {
                    listLayout.setVisibility(View.INVISIBLE);
                    detailLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText = (EditText) contentView.findViewById(R.id.location_text);
        Button searchButton = (Button) contentView.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty and gets the SearchHint toast instead of a
                // search.
                final String key = searchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    new Thread() {
                        @Override
                        public void run() {
                            // The repository call runs on its own thread; this picker is set as
                            // the repository's listener before loading, and its callbacks reach
                            // the views through messages 1 and 2.
                            LocationRepository repository = LocationRepository.getInstance();
                            repository.setListener(LocationPicker.this);
                            repository.loadLocations(key);
                        }
                    }.start();
                } else {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.SearchHint), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setView(contentView);
        builder.setCancelable(true);

        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once the dialog is closed, a pending GPS search no longer starts and GPS fixes no
                // longer update its views.
                handler.removeMessages(4);
                LocationFinder.getInstance().removeListener(locationListener);
            }
        });
        dialog.show();
    }

    @Override
    public void onLocationsLoaded(List<LocationBean> locations) {
        // May be called on the search thread, so the list is passed to the handler rather than
        // shown here.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = locations;
        handler.sendMessage(msg);
    }

    @Override
    public void onLocationsEmpty() {
        // Message 2 leads to showLocations(null), which shows the empty view.
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    final private class LocationAdapter extends BaseAdapter {

        private List<LocationBean> locations;

        public LocationAdapter(List<LocationBean> locations) {
            this.locations = locations;
        }

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as row ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is passed in; the text joins admin
                // area and country with two spaces.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_location, null);
            }
            if (locations == null || locations.size() == 0) {
                return null;
            }
            LocationBean location = locations.get(position);
            TextView textView = (TextView) convertView.findViewById(R.id.item_location_name);
            textView.setText(location.getAdminArea() + "  " + location.getCountryName());
            return convertView;
        }
    }

    /**
     * Hides the keyboard for a touch event using the search field's window token; does nothing
     * until show() has found the field.
     */
    public void hideKeyboard(MotionEvent event) {
        if (searchEditText != null) {
            keyboardHelper.hideKeyboardOnTouch(event, searchEditText.getWindowToken());
        }
    }

    public void setOnLocationChosenListener(OnLocationChosenListener listener) {
        this.listener = listener;
    }

    public interface OnLocationChosenListener {
        void onLocationChosen(LocationBean location);
    }
}
