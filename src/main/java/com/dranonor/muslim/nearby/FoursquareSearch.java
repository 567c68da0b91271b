/*
 * Queries the Foursquare venue search endpoint around a coordinate and turns each returned venue
 * into a NearBy tagged with a type code. Each public search builds its URL from a base that
 * ServerSettings can override, sends a GET, reads the whole body through readStream and hands it
 * to parseVenues, which fills a list created just before the call. A search returns null only when
 * building the URL, connecting or reading throws. Once the body is read it returns a list, which
 * is empty when parsing fails or the response has no venues.
 */
package com.dranonor.muslim.nearby;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.util.Logger;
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

public final class FoursquareSearch
{

	public static List<NearBy> searchHalal(double latitude, double longitude)
	{
		// Null is the failure result and stays null if anything before the list is created throws.
		List<NearBy> halalList = null;
		try
		{
			// The base URL defaults to the public endpoint. The halal search adds a text query, a
			// result limit and a fixed set of category ids.
			String query = ServerSettings.get(MuslimApp.getInstance(), ServerSettings.FOURSQUARE, "https://api.foursquare.com/v2/venues/search") + "?l=50&query=halal&ll="+latitude + ","+longitude+"&categoryId=4d4b7105d754a06374d81259,4bf58dd8d48988d117951735,4d954b0ea243a5684a65b473,4bf58dd8d48988d11d951735,4bf58dd8d48988d11e951735,4bf58dd8d48988d1fa941735,4bf58dd8d48988d10e951735,4bf58dd8d48988d120951735,4bf58dd8d48988d1f5941735,4bf58dd8d48988d118951735,50aa9e744b90af0d42d5de0e";
			URL url = new URL(query
					   + "&client_id=YOUR_FOURSQUARE_CLIENT_ID"
					   + "&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET"
					   + "&v=20140903");
			// the credentials are kept out of the log
			Logger.log("FourSquareRequest", query);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			String response = readStream(conn.getInputStream());

			halalList = new ArrayList<NearBy>();
			// type 2 = halal
			parseVenues(halalList, response, 2);


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// This is null when the request failed, and otherwise whatever parseVenues managed to add.
		return halalList;
	}

	public static List<NearBy> searchMosques(double latitude, double longitude)
	{
		List<NearBy> list = null;

		try
		{
			// Unlike the halal search, this uses a fixed radius and a single category id, with no
			// text query.
			String query = ServerSettings.get(MuslimApp.getInstance(), ServerSettings.FOURSQUARE, "https://api.foursquare.com/v2/venues/search") + "?ll="+ latitude + "," + longitude + "&radius=50000&categoryId=4bf58dd8d48988d138941735";
			URL url = new URL(query + "&client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20140903");
			// the credentials are kept out of the log
			Logger.log("FourSquareRequest", query);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();

			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			String response  = readStream(conn.getInputStream());

			list = new ArrayList<NearBy>();
			// type 1 = mosque
			parseVenues(list, response, 1);
		}
		catch(Exception e)
		{
			// The error is only logged by message, so the caller just sees null.
			Logger.log("FourSquareRequest", e.getMessage());
		}

		return list;
	}

	/**
	 * Appends venues only when meta.code is 200. Any JSON error is swallowed, so a venue that
	 * fails partway through leaves the earlier venues in the list and drops the rest.
	 */
	private static void parseVenues(List<NearBy> list, String data, int type)
	{
		try
		{
			JSONObject json = new JSONObject(data);
			JSONObject metaObj = json.getJSONObject("meta");

			int code = metaObj.getInt("code");
			if(code == 200)
			{
				JSONObject  responseObj = json.getJSONObject("response");
				JSONArray venuesArray = responseObj.getJSONArray("venues");

				int count = venuesArray.length();

				for(int i=0; i<count; i++)
				{
					NearBy place = new NearBy(venuesArray.getJSONObject(i));
					// The adapter reads index as the type code that picks the icon.
					place.index = type;
					list.add(place);
				}
			}
		}
		catch(Exception e){}
	}


	/**
	 * Joins the lines without separators, so line breaks are dropped, which JSON parsing does not
	 * need. A null stream gives "". The finally block closes the stream even if reading throws.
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
