/*
 * Extends the platform Location with place-name details (city, country, country code, admin area,
 * sub-locality, address) and a time zone. Coordinates and other position data come from the
 * Location superclass. The setters store values as given, without checks, so any field may be
 * null. The time zone starts as the device default captured when the object is created.
 */
package com.dranonor.muslim.pray;

import android.location.Location;

import java.util.TimeZone;

public class LocationBean extends Location {
    private String cityName;
    private String countryName;
    private String countryCode;
    private String adminArea;
    private String subLocality;
    private String address;
    /**
     * Read once at construction; later changes to the device default do not update this field,
     * only setTimeZone does.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    public LocationBean() {
        super("");
    }

    public final String getCityName() {
        return cityName;
    }

    public final String getCountryName() {
        return countryName;
    }

    public final String getAdminArea() {
        return adminArea;
    }

    public final String getSubLocality() {
        return subLocality;
    }

    public final String getAddress() {
        return address;
    }

    public final TimeZone getTimeZone() {
        return timeZone;
    }

    public final void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public final void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public final void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public final void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    public final void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
