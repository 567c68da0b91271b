/*
 * Shows mosques and halal places near either the device location or a location the user picks,
 * sorted by distance. Location callbacks from LocationFinder and choices from LocationPicker call
 * loadNearbyPlaces, which searches on a background thread and posts what-codes to handler. Handler
 * is built with the activity, so it runs on the UI thread, where it switches between the loading,
 * list, empty, error and timeout views. Worker threads fill fetchedList, and only the handler
 * copies it into nearbyList, which is the adapter's data. When no saved location exists, a delayed
 * timeout message is queued, and an arriving list cancels it.
 */
package com.dranonor.muslim.nearby;

import io.reactivex.functions.Consumer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.pray.LocationBean;
import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.qibla.LocationCallback;
import com.dranonor.muslim.qibla.LocationFinder;
import com.dranonor.muslim.qibla.LocationPicker;
import com.dranonor.muslim.util.NetworkUtils;
import com.dranonor.muslim.util.PermissionUtil;
import com.dranonor.muslim.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearByListActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, LocationPicker.OnLocationChosenListener, LocationCallback
{
	private ListView listView;

	private NearByAdapter adapter;

	/**
	 * This is the adapter's backing list. It is only replaced in the GET_NEARBY_LIST branch of the
	 * handler.
	 */
	private List<NearBy> nearbyList = new ArrayList<NearBy>();

	/**
	 * Holds the latest device fix or picked location. It is the origin for retries and the start
	 * point sent to the detail screen.
	 */
	private Location currentLocation;

	private LocationPicker locationPicker;

	/**
	 * Seeded from PrayerTimes, it is compared with each new pick to decide whether to reload.
	 */
	private LocationBean lastLocationBean;

	/**
	 * Worker threads write this list. An empty list means a search is still needed.
	 */
	private List<NearBy> fetchedList = new ArrayList<NearBy>();

	/**
	 * Makes onLocationFound act on the first fix only.
	 */
	private boolean locationRequested = false;

	// set once the location search timed out; the retry button then opens the location picker
	private boolean timedOut = false;

	private static final int UPDATE_LOCATION_NAME = 1;

	private static final int GET_NEARBY_LIST = 2;

	private static final int GET_NEARBY_LIST_FAILED = 4;

	private static final int FETCH_NEARBY_PLACES = 5;

	private static final int SEARCH_LOCATION_TIMEOUT = 6;

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == UPDATE_LOCATION_NAME) {
				LocationBean locationBean = (LocationBean) msg.obj;
				showLocationName(locationBean);
			}
			else if (msg.what == GET_NEARBY_LIST)
			{
				// A list has arrived, so the pending timeout must not replace it with the timeout
				// screen.
				removeMessages(SEARCH_LOCATION_TIMEOUT);

				nearbyList.clear();
				nearbyList.addAll(fetchedList);
				// Sorted in ascending meters, so the closest place comes first.
				Collections.sort(nearbyList, new DistanceComparator());

				if (nearbyList.size() > 0) {
					findViewById(R.id.emptyView).setVisibility(View.GONE);
				}
				else
				{
					findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
				}
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();

				findViewById(R.id.loadingView).setVisibility(View.GONE);
				findViewById(R.id.errorView).setVisibility(View.GONE);
			}
			else if (msg.what == GET_NEARBY_LIST_FAILED)
			{
				findViewById(R.id.emptyView).setVisibility(View.GONE);
				findViewById(R.id.loadingView).setVisibility(View.GONE);

				findViewById(R.id.errorView).setVisibility(View.VISIBLE);
				// The retry button keeps timedOut false here, so a click searches again instead of
				// opening the picker.
				findViewById(R.id.retryButton).setOnClickListener(NearByListActivity.this);

			}
			else if (msg.what == FETCH_NEARBY_PLACES)
			{

				findViewById(R.id.errorView).setVisibility(View.GONE);
				findViewById(R.id.emptyView).setVisibility(View.GONE);
				findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
			}
			else if (msg.what == SEARCH_LOCATION_TIMEOUT)
			{
				removeMessages(SEARCH_LOCATION_TIMEOUT);
				// Falls back to the name of the saved location, or "unknown" when there is none.
				NearByListActivity.this.showLocationName(lastLocationBean);
				timedOut = true;

				findViewById(R.id.emptyView).setVisibility(View.GONE);
				findViewById(R.id.loadingView).setVisibility(View.GONE);
				findViewById(R.id.errorView).setVisibility(View.VISIBLE);

				((TextView)(findViewById(R.id.errorTitle)))
						.setText(R.string.locationTimeoutTitle);
				((TextView)(findViewById(R.id.errorMessage)))
						.setText(R.string.locationTimeoutMessage);
				TextView retryButton = (TextView)(findViewById(R.id.retryButton));
				// The button is relabelled, and because timedOut is now true, onClick opens the
				// picker.
				retryButton.setText(R.string.chooseLocation);
				retryButton.setOnClickListener(NearByListActivity.this);
			}
		};
	};

	@Override
	public void onLocationDisabled()
	{
		// Hides the spinner and asks the user to enable location. The dialog cannot be cancelled
		// by tapping outside, so the user has to pick a button.
		findViewById(R.id.loadingView).setVisibility(View.GONE);
		CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(this);
		dialogBuilder.setTitle(R.string.locationDisabledTitle);
		dialogBuilder.setMessage(R.string.locationDisabledMessage);
		dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
		dialogBuilder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					NearByListActivity.this.startActivity(intent);
				}
				catch (Exception e)
				{
					// Opens the general settings screen if the location settings screen cannot be
					// started.
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					NearByListActivity.this.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		dialogBuilder.setCancelable(false);
		dialogBuilder.create().show();

	}

	@Override
	public synchronized void onLocationFound(final Location location)
	{
		// This method is synchronized and checks the flag, so only the first non-null fix starts a
		// search and later fixes are ignored.
		if (location == null || locationRequested) return;

		currentLocation = location;

		new Thread()
		{
			@Override
			public void run()
			{
				// Building the bean runs on this worker thread. The name is posted first, then
				// loadNearbyPlaces starts its own thread.
				LocationBean locationBean = LocationFinder.getInstance().buildLocationBean(location, getApplicationContext());
				Message msg = handler.obtainMessage();
				msg.obj = locationBean;
				msg.what = UPDATE_LOCATION_NAME;
				handler.sendMessage(msg);

				loadNearbyPlaces(location);
			}
		}.start();
		locationRequested = true;
	}

	@Override
	public void onLocationUnavailable()
	{
		Toast.makeText(this, this.getString(R.string.locationUnavailable), Toast.LENGTH_LONG).show();
		// Reuses the timeout path, which shows the error view and turns retry into "choose
		// location".
		handler.sendEmptyMessage(SEARCH_LOCATION_TIMEOUT);
	}

	@Override
	public void onSearchStarted()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Location updates reach this activity only while it is resumed.
		LocationFinder.getInstance().addListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		LocationFinder.getInstance().removeListener(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nearby_list);

		setTitle(R.string.nearbyTitle);
		hideLeftIcon();

		setupRightButton();
		setupBackButton();

		listView = (ListView) findViewById(R.id.nearbyListView);
		adapter = new NearByAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		findViewById(R.id.locationButton).setOnClickListener(this);

		PrayerTimes.getInstance(getApplicationContext());

		lastLocationBean = PrayerTimes.getLocation();
		if (PermissionUtil.hasPermission(MuslimApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION))
				LocationFinder.getInstance().addListenerAndSearch(this, false);
		else {
			requestLocationPermission(NearByListActivity.this).subscribe(new Consumer<Object>() {
				@Override
				public void accept(Object o) throws Exception {
                    // Location search starts only once permission is granted. A denial does
                    // nothing.
                    if (((com.tbruyelle.rxpermissions2.Permission) o).granted) {
                        LocationFinder.getInstance().addListenerAndSearch(NearByListActivity.this, false);
                    }
				}
			}, new Consumer<Object>() {
				@Override
				public void accept(Object o) throws Exception {
				}
			});
		}

		// The timeout is 15000 ms, and it is only armed when no saved location could be shown
		// instead.
		if (lastLocationBean == null)
			handler.sendEmptyMessageDelayed(SEARCH_LOCATION_TIMEOUT, 15000);
	}

	/**
	 * Prefers "adminArea,country". For example, admin "A" and country "B" give "A,B". It falls
	 * back to whichever one is present, then to the unknown-location string.
	 */
	private void showLocationName(LocationBean bean)
	{
		String location = "";
		TextView locationText = (TextView) findViewById(R.id.locationName);
		if (bean != null)
		{
			if (!TextUtils.isEmpty(bean.getAdminArea()) && !TextUtils.isEmpty(bean.getCountryName()))
			{
				location = bean.getAdminArea() + "," + bean.getCountryName();
			}
			else if (!TextUtils.isEmpty(bean.getAdminArea()))
			{
				location = bean.getAdminArea();
			}
			else if (!TextUtils.isEmpty(bean.getCountryName()))
			{
				location = bean.getCountryName();
			}
		}

		if (!TextUtils.isEmpty(location))
		{
			locationText.setText(location);
		}
		else
		{
			locationText.setText(getString(R.string.unknownLocation));
		}
	}

	/**
	 * Stops location updates so that a late fix cannot override the user's choice. The picker is
	 * created once and reused.
	 */
	private void showLocationPicker()
	{
		if (!isFinishing())
		{
			if (locationPicker == null)
			{
				locationPicker = new LocationPicker(this);
				locationPicker.setOnLocationChosenListener(this);
			}

			LocationFinder.getInstance().removeListener(NearByListActivity.this);
			locationPicker.show();
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.locationButton)
		{
			showLocationPicker();
		}
		else if (id == R.id.retryButton)
		{
			if (timedOut) showLocationPicker();
			else
			{
				// Without network the click does nothing. Clearing fetchedList is what lets
				// loadNearbyPlaces search again.
				if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
				{
					fetchedList.clear();
					loadNearbyPlaces(currentLocation);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long l)
	{
		// Guards against a click on a row that no longer exists after the list was replaced.
		if (position >= 0 && position < nearbyList.size())
		{
			Intent intent = new Intent(NearByListActivity.this, NearByGoogleActivity.class);
			if (currentLocation != null)
			{
				intent.putExtra("current_latitude", currentLocation.getLatitude());
				intent.putExtra("current_longitude", currentLocation.getLongitude());
			}
			else
			{
				// Without a fix, the saved or picked location is the starting point.
				intent.putExtra("current_latitude", lastLocationBean.getLatitude());
				intent.putExtra("current_longitude", lastLocationBean.getLongitude());
			}

			Bundle bundle = new Bundle();
			bundle.putParcelable("dest_location", nearbyList.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Reloads only when the pick moves more than 0.005 degrees in longitude or 0.012 in latitude.
	 * A move of 0.003 and 0.010 keeps the current list, while a longitude move of 0.006 reloads
	 * it.
	 */
	@Override
	public void onLocationChosen(LocationBean bean)
	{
		if (bean != null)
		{
			if (lastLocationBean != null)
			{
				// reload only when the chosen location moved noticeably
				if ((Math.abs(bean.getLongitude() - lastLocationBean.getLongitude()) > 0.005)
						|| (Math.abs(bean.getLatitude() - lastLocationBean.getLatitude()) > 0.012))
				{
					listView.setVisibility(View.GONE);
					lastLocationBean = bean;
					fetchedList.clear();
					loadNearbyPlaces(lastLocationBean);
				}
			}
			else
			{
				listView.setVisibility(View.GONE);
				lastLocationBean = bean;
				fetchedList.clear();
				loadNearbyPlaces(lastLocationBean);
			}

			// LocationBean is assigned to a Location here, so the pick becomes the origin for
			// retry and for the detail screen.
			currentLocation = bean;
		}

		// A null choice just restores the previous location name.
		if (bean == null)
		{
			if (lastLocationBean != null)
			{
				showLocationName(lastLocationBean);
			}
		}
		else
		{
			showLocationName(bean);
		}
	}

	/**
	 * Runs on a new thread and reports through the handler: FETCH_NEARBY_PLACES first, then
	 * GET_NEARBY_LIST or GET_NEARBY_LIST_FAILED. With network it searches, and reports, only when
	 * fetchedList is empty, so callers clear it to force a reload.
	 */
	public void loadNearbyPlaces(final Location location)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
				{
					// When results already exist, nothing is posted and the views stay as they
					// are.
					if (fetchedList.size() <= 0)
					{
						handler.sendEmptyMessage(FETCH_NEARBY_PLACES);
						List<NearBy> list = GooglePlacesSearch.searchNearby(location);

						// fall back to Foursquare when Google Places returns nothing
						if (list == null || list.size() <= 0)
						{
							// The Foursquare halal and mosque results are merged. For example, 3
							// halal and 5 mosque results give 8. If the halal search fails, the
							// mosque list alone is used.
							list = FoursquareSearch.searchHalal(location.getLatitude(), location.getLongitude());
							if (list == null)
							{
								list = FoursquareSearch.searchMosques(location.getLatitude(), location.getLongitude());
							}
							else
							{
								List<NearBy> moqueList = FoursquareSearch.searchMosques(location.getLatitude(), location.getLongitude());
								if (moqueList != null && moqueList.size() > 0)
								{
									list.addAll(moqueList);
								}
							}
						}

						// An empty but non-null list still counts as success and shows the empty
						// view.
						if (list != null)
						{
							// The list is filled before the message is sent, so the handler sees
							// the complete results.
							fetchedList.addAll(list);
							handler.sendEmptyMessage(GET_NEARBY_LIST);
						}
						else
						{
							handler.sendEmptyMessage(GET_NEARBY_LIST_FAILED);
						}
					}
				}
				else
				{
					handler.sendEmptyMessage(GET_NEARBY_LIST_FAILED);
				}
			}
		};
		thread.start();
	}

	/**
	 * Orders places by distance in meters. Integer.compare avoids the overflow that subtraction
	 * could cause.
	 */
	private final class DistanceComparator implements Comparator
	{
		@Override
		public int compare(Object lhs, Object rhs)
		{
			NearBy p1 = (NearBy) lhs;
			NearBy p2 = (NearBy) rhs;
			return Integer.compare(p1.distance, p2.distance);
		}
	}

	/**
	 * Reads nearbyList directly and reuses recycled row views.
	 */
	private final class NearByAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return nearbyList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return nearbyList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			if (v == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				// Rows are inflated without a parent and reused after that.
				v = inflater.inflate(R.layout.item_nearby, null);
			}

			NearBy place = nearbyList.get(position);
			if (place == null) return null;

			ImageView imageIcon = (ImageView) v.findViewById(R.id.itemIcon);
			// type 2 = halal, 1 = mosque
			if (2 == place.index)
			{
				imageIcon.setImageResource(R.drawable.icon_halal);
			}
			else if (1 == place.index)
			{
				imageIcon.setImageResource(R.drawable.icon_mosque);
			}
			else
			{
				imageIcon.setImageResource(R.drawable.icon_nearby);
			}


			((TextView) v.findViewById(R.id.itemName)).setText(place.name);
			((TextView) v.findViewById(R.id.itemAddress)).setText(place.address);

			// Meters are rounded to one decimal of a kilometer. For example, 1234 gives 12.34,
			// which rounds to 12, shown as 1.2KM, and 1250 gives 1.3KM.
			double distanceToKM = (Math.round(place.distance / 100.0) / 10.0);
			((TextView) v.findViewById(R.id.itemDistance)).setText(distanceToKM + "KM");

			return v;
		}
	}
}
