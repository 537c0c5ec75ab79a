/*
 * Stand-in for the AMap location service, which this host cannot reach. A Robolectric shadow of
 * AMapLocationClient, registered in src/test/resources/robolectric.properties: startLocation waits
 * for the phone's own fix from the platform LocationManager (GPS or network) and hands the listener
 * an AMapLocation of that fix, its address from android.location.Geocoder; stopLocation stops
 * waiting.
 */
package com.lanrarel.standin;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.List;

@Implements(AMapLocationClient.class)
public class AMapLocationStandIn {

    public final Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication());
    private final LocationManager locationManager =
            (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    private AMapLocationListener listener;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            stopLocation();
            AMapLocation location = new AMapLocation(fix);
            location.setAddress(address(fix));
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        List<String> all = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (all.contains(provider)) {
                locationManager.requestLocationUpdates(provider, 0L, 0f, platformListener, Looper.getMainLooper());
            }
        }
    }

    @Implementation
    protected void stopLocation() {
        locationManager.removeUpdates(platformListener);
    }

    /** The address lines joined by spaces; "" when the Geocoder has none. */
    private String address(Location fix) {
        StringBuilder sb = new StringBuilder();
        try {
            List<Address> list = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i <= list.get(0).getMaxAddressLineIndex(); i++) {
                    sb.append(sb.length() > 0 ? " " : "").append(list.get(0).getAddressLine(i));
                }
            }
        } catch (IOException e) {
            return "";
        }
        return sb.toString();
    }
}
