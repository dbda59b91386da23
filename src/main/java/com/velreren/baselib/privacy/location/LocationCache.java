/*
 * Prefers the app-held coordinates and falls back to the system's last known network-provider fix,
 * turning either one into decimal text.
 */
package com.velreren.baselib.privacy.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.velreren.context.QyContext;

/**
 * The device's last known position, as text ("" when unknown or not permitted).
 */
public final class LocationCache {
    /**
     * Empty means there is no app-held value, which sends the getters to the system.
     */
    private static volatile String latitude = "";
    private static volatile String longitude = "";

    private LocationCache() {
    }

    /** The app's own last fix, or the system's when the app has none. */
    public static String getLatitude() {
        return latitude.isEmpty() ? getSystemLatitude() : latitude;
    }

    public static String getLongitude() {
        return longitude.isEmpty() ? getSystemLongitude() : longitude;
    }

    public static String getSystemLatitude() {
        // Each call asks the system again, so a latitude and a longitude read one after the other
        // may come from different fixes.
        Location location = lastKnown();
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public static String getSystemLongitude() {
        Location location = lastKnown();
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    @SuppressLint("MissingPermission")
    private static Location lastKnown() {
        Context context = QyContext.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider is asked, not GPS.
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
