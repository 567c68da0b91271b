/*
 * Holds one nearby place: its id, name, coordinates, distance, joined address and a count of
 * people there now. It is built from a JSON venue object and passed between components as a
 * Parcelable. writeToParcel and CREATOR must handle the eight fields in the same order. The JSON
 * constructor never sets index.
 */
package com.dranonor.muslim.nearby;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearBy implements Parcelable {
    
    public double latitude;
    public double longitude;
    public String placeId;
    public String name;
    public String address;
    public int index;
    public int distance;
    public int hereNowCount;
    
    public NearBy() {
        // Default constructor
    }
    
    /**
     * Fields are filled in order, and the first exception ends the constructor. For example, if
     * "location" is absent, placeId and name are set, while the coordinates, distance, address and
     * hereNowCount keep their defaults of 0 or null.
     */
    public NearBy(final JSONObject response) {
        try {
            placeId = response.optString("id");
            name = response.optString("name");
            final JSONObject location = response.optJSONObject("location");
            latitude = Double.valueOf(location.getString("lat"));
            longitude = Double.valueOf(location.getString("lng"));
            distance = location.optInt("distance");
            address = "";
            // Non-empty parts are joined with "," and no space. For example, ["12 Main St", "",
            // "Cairo"] gives "12 Main St,Cairo".
            final JSONArray formattedAddress = location.optJSONArray("formattedAddress");
            if (formattedAddress != null) {
                for (int i = 0; i < formattedAddress.length(); i++) {
                    if (!TextUtils.isEmpty(formattedAddress.getString(i))) {
                        if (!TextUtils.isEmpty(this.address)) {
                            this.address += ",";
                        }
                        this.address += formattedAddress.getString(i);
                    }
                }
            }
            // If "hereNow" or its "count" is missing, this throws, the exception is caught, and
            // hereNowCount stays 0.
            hereNowCount = response.getJSONObject("hereNow").getInt("count");
        } catch (final Exception e) {
        }
    }
    
    public static final Parcelable.Creator<NearBy> CREATOR = new Creator() {
        
        @Override
        public final NearBy createFromParcel(final Parcel in) {
            
            // Reads in the order writeToParcel writes: two doubles, then three strings, then three
            // ints.
            final NearBy parcelable = new NearBy();
            parcelable.latitude = in.readDouble();
            parcelable.longitude = in.readDouble();
            parcelable.placeId = in.readString();
            parcelable.name = in.readString();
            parcelable.address = in.readString();
            parcelable.index = in.readInt();
            parcelable.distance = in.readInt();
            parcelable.hereNowCount = in.readInt();
            return parcelable;
        }
        
        @Override
        public final NearBy[] newArray(final int size) {
            return new NearBy[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(placeId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(index);
        dest.writeInt(distance);
        dest.writeInt(hereNowCount);
    }
}
