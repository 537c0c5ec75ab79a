/*
 * A singleton that gets a single location fix from the platform LocationManager and passes it to a
 * Play services LocationListener; it also turns a fix into an address line through Geocoder. init
 * must run before startLocation, which otherwise returns at once. Updates are requested from both
 * GPS and network. The first fix to arrive from either goes to deliver, which removes every update
 * and then calls the listener. isLocating joins these steps, so repeated starts and late fixes are
 * ignored.
 */
package com.lanrarel.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.selletor.library.app.utils.DebugLog;

import java.util.List;

/**
 * One location fix from the platform LocationManager (GPS or network), handed to the listener,
 * and the street address of a fix through Geocoder.
 */
public class GoogleMapUtil implements IMapLocation {

    private static GoogleMapUtil instance;
    private Context context;
    private Geocoder geocoder;
    private LocationManager locationManager;
    private LocationListener listener;
    /**
     * True between startLocation and the first delivered fix or stopLocation.
     */
    private boolean isLocating;

    /**
     * Bridges platform callbacks to deliver; the provider state callbacks are not used.
     */
    private final android.location.LocationListener platformListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static synchronized GoogleMapUtil getInstance() {
        if (instance == null) {
            instance = new GoogleMapUtil();
        }
        return instance;
    }

    public static void init(Context context) {
        GoogleMapUtil util = getInstance();
        util.context = context.getApplicationContext();
        util.locationManager = (LocationManager) util.context.getSystemService(Context.LOCATION_SERVICE);
        util.geocoder = new Geocoder(util.context);
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void startLocation() {
        // No-op before init, or while a request is already running.
        if (locationManager == null || isLocating) {
            return;
        }
        isLocating = true;
        try {
            List<String> all = locationManager.getAllProviders();
            // Only providers present on the device are requested; with neither present, isLocating
            // stays true and no fix arrives until stopLocation.
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (all.contains(p)) {
                    // Minimum time 0 and distance 0 deliver the first fix as soon as it exists, on
                    // the main thread.
                    locationManager.requestLocationUpdates(p, 0L, 0f, platformListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Without location permission the request fails, and the flag is reset so a later call
            // can try again.
            DebugLog.e("no location permission");
            isLocating = false;
        }
    }

    @Override
    public void stopLocation() {
        isLocating = false;
        if (locationManager != null) {
            // One removeUpdates cancels both providers, because both used this one platform
            // listener.
            locationManager.removeUpdates(platformListener);
        }
    }

    private void deliver(Location location) {
        // Fixes that arrive after the first one, or after stopLocation, are dropped.
        if (!isLocating) {
            return;
        }
        // Stops before calling the listener, so the listener may call startLocation again for a
        // new fix.
        stopLocation();
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    /**
     * Address lines of the fix joined by spaces; "" when Geocoder has none.
     */
    public String getLocationAddress(Location location) {
        // May block while Geocoder looks up the address.
        StringBuilder sb = new StringBuilder();
        try {
            // Asks for one address only.
            List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                // getMaxAddressLineIndex is -1 when the address has no lines, so the loop is
                // skipped. Lines "A" and "B" give "A B".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(address.getAddressLine(i));
                }
            }
        } catch (Exception e) {
            // A failed lookup returns whatever has been built so far, usually "".
            e.printStackTrace();
        }
        return sb.toString();
    }
}
