/*
 * Runs the Google Places nearby search twice around one origin, once with the keyword "mosque" and
 * once with "halal". Each result becomes a NearBy with coordinates, name, vicinity address, a type
 * code from the keyword, and the distance in meters from the origin. Both keywords add to one
 * list. If either keyword's request or parse throws, the list reference is set to null, so the
 * method returns null instead of partial results.
 */
package com.dranonor.muslim.nearby;

import android.location.Location;
import android.location.LocationManager;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.util.ServerSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GooglePlacesSearch
{
	public static List<NearBy> searchNearby(Location location)
	{
		List<NearBy> places = new ArrayList<NearBy>();
		String[] keywords = new String[] {"mosque", "halal"};

		// This scratch Location is reused for every result so that distanceTo can measure from the
		// search origin.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		for (String keyword:keywords)
		{
			try
			{
				String uriStr = ServerSettings.get(MuslimApp.getInstance(), ServerSettings.GOOGLE_PLACES, "https://maps.googleapis.com/maps/api/place/nearbysearch/json")
						+ "?location=" + location.getLatitude() + "," + location.getLongitude()
						+ "&radius=200000"
						+ "&sensor=true"
						+ "&keyword=" + keyword
						+ "&key=YOUR_GOOGLE_PLACES_API_KEY";

				URL url = new URL(uriStr);

				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream inputStream = conn.getInputStream();

				String response = readStream(inputStream);

				JSONObject json = new JSONObject(response);
				// opt gives null when "results" is missing. The following length() then throws and
				// lands in the catch.
				JSONArray jsonArray = (JSONArray) json.opt("results");

				int len = jsonArray.length();

				for (int i = 0; i < len; i++)
				{
					NearBy place = new NearBy();
					JSONObject result = jsonArray.getJSONObject(i);

					// optJSONObject returns null for a missing geometry, which throws and is
					// caught. A missing lat or lng yields NaN through optDouble.
					place.latitude = result.optJSONObject("geometry").optJSONObject("location").optDouble("lat");
					loc.setLatitude(place.latitude);
					place.longitude = result.optJSONObject("geometry").optJSONObject("location").optDouble("lng");
					loc.setLongitude(place.longitude);
					place.name = result.optString("name");
					place.address = jsonArray.getJSONObject(i).optString("vicinity");
					// type 2 = halal, 1 = mosque
					if(keyword.equalsIgnoreCase("halal"))
					{
						place.index = 2;
					}
					else if(keyword.equalsIgnoreCase("mosque"))
					{
						place.index = 1;
					}
					// distanceTo gives meters as a float, and the cast truncates it, so 1234.9
					// becomes 1234.
					place.distance = (int)location.distanceTo(loc);
					places.add(place);
				}

			}
			catch (Exception e)
			{
				// Once this is null, any later add throws and is caught here again, so the result
				// stays null.
				places = null;
			}
		}
		return places;
	}

	/**
	 * Concatenates lines without separators. A null stream yields "", and the stream is closed in
	 * finally.
	 */
	private static String readStream(InputStream inStream) throws IOException
	{
		String result = "";

		if (inStream != null) {
			StringBuilder builder = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			} finally {
				inStream.close();
			}
			result = builder.toString();
		}

		return result;
	}
}
