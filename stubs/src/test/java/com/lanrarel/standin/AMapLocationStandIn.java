/*
 * Stand-in for the AMap location service, which this host cannot reach. A Robolectric shadow of
 * AMapLocationClient, registered in src/test/resources/robolectric.properties: startLocation waits
 * for the phone's own fix from the platform LocationManager (GPS or network) and hands the listener
 * an AMapLocation of that fix, its address from android.location.Geocoder as the app's
 * GoogleMapUtil gives it; stopLocation stops waiting.
 */
package com.lanrarel.standin;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.lanrarel.map.GoogleMapUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(AMapLocationClient.class)
public class AMapLocationStandIn {

    private final LocationManager locationManager =
            (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    private AMapLocationListener listener;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            // Updates stop at the first fix, so each startLocation gives one location whatever the
            // options; the AMap client by default keeps reporting until stopLocation.
            stopLocation();
            AMapLocation location = new AMapLocation(fix);
            location.setAddress(GoogleMapUtil.getInstance().getLocationAddress(fix));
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
            // With neither provider present the listener is never called, where the AMap client
            // reports a failure as an AMapLocation with an error code.
            if (all.contains(provider)) {
                locationManager.requestLocationUpdates(provider, 0L, 0f, platformListener, Looper.getMainLooper());
            }
        }
    }

    @Implementation
    protected void stopLocation() {
        locationManager.removeUpdates(platformListener);
    }
}
