/*
 * Stand-in for the Google map that Google Play services renders on a phone; this host has no Play
 * services. A Robolectric shadow of MapView, registered in src/test/resources/robolectric.properties:
 * it has no renderer to create or resume (it keeps the last lifecycle call), and getMapAsync hands
 * the callback, READY_MILLIS later on the main looper as a loading map would, a GoogleMap on a stand-in delegate that keeps what is put on the map (markers, camera,
 * info-window adapter, my-location layer). A marker's showInfoWindow asks the adapter for its view
 * and shows that view in the MapView. No map is drawn. PlayServices reports Play services present.
 */
package com.lanrarel.standin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@Implements(MapView.class)
public class GoogleMapStandIn extends ShadowViewGroup {

    @RealObject
    private MapView mapView;
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public CameraPosition camera;
    public View infoWindow;
    public boolean myLocation;
    /** The last lifecycle call: "resumed", "paused" or "destroyed". */
    public String state;
    private zzh infoWindowAdapter;
    /** How long the map takes to load before it is ready. */
    public static final long READY_MILLIS = 500;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Implementation
    protected void onResume() {
        state = "resumed";
    }

    @Implementation
    protected void onPause() {
        state = "paused";
    }

    @Implementation
    protected void onDestroy() {
        state = "destroyed";
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        // what MapsInitializer does on a phone: the factories get their delegates
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (self, method, args) -> {
            if (method.getName().equals("newLatLngZoom")) {
                return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0));
            }
            // Only newLatLngZoom works, with tilt and bearing 0; any other CameraUpdateFactory
            // call throws here, unlike in the Maps SDK.
            throw new UnsupportedOperationException(method.getName());
        }));
        BitmapDescriptorFactory.zza(proxy(zze.class, (self, method, args) -> {
            if (args != null && args.length == 1 && args[0] instanceof Integer) {
                return ObjectWrapper.wrap(args[0]); // fromResource: the drawable's resource id
            }
            throw new UnsupportedOperationException(method.getName());
        }));
        final GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, (self, method, args) -> {
            switch (method.getName()) {
                case "clear":
                    markers.clear();
                    showInfoWindow(null);
                    return null;
                case "setInfoWindowAdapter":
                    infoWindowAdapter = (zzh) args[0];
                    return null;
                case "addMarker":
                    markers.add((MarkerOptions) args[0]);
                    // This marker answers only showInfoWindow; calls such as getPosition, remove
                    // or setTitle throw, unlike on a Maps SDK marker.
                    return marker();
                case "moveCamera":
                    camera = (CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return null;
                case "setMyLocationEnabled":
                    myLocation = (Boolean) args[0];
                    return null;
                default:
                    // Any other map call, such as animateCamera or setting a click listener,
                    // throws here, where the Maps SDK carries it out.
                    throw new UnsupportedOperationException(method.getName());
            }
        }));
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onMapReady(map), READY_MILLIS);
    }

    private zzt marker() {
        return proxy(zzt.class, (self, method, args) -> {
            if (!method.getName().equals("showInfoWindow")) {
                throw new UnsupportedOperationException(method.getName());
            }
            // With no adapter nothing is shown, where the Maps SDK shows its default window with
            // the marker's title and snippet.
            if (infoWindowAdapter != null) {
                // the adapter's own window first; without one, its contents in the default frame
                View window = (View) ObjectWrapper.unwrap(infoWindowAdapter.zzh((zzt) self));
                showInfoWindow(window != null ? window : (View) ObjectWrapper.unwrap(infoWindowAdapter.zzi((zzt) self)));
            }
            return null;
        });
    }

    private void showInfoWindow(View view) {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
        }
        infoWindow = view;
        if (view != null) {
            // The view becomes a plain child of the MapView and is not placed above the marker.
            mapView.addView(view);
        }
    }

    /** An implementation of a map interface; Object's own methods answer as for any object. */
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return self == args[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    default:
                        return type.getSimpleName() + " stand-in";
                }
            }
            return handler.invoke(self, method, args);
        }));
    }

    /** Play services present, as on a phone that has them. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // This always returns SUCCESS, whatever the device has.
            return ConnectionResult.SUCCESS;
        }
    }
}
