/*
 * Shows the most recent stored lost-location record for the current map type as a marker on a
 * Google MapView. The fragment keeps its inflated view across view recreation. Map setup starts in
 * onCreateView, and onMapReady stores the map and triggers the first background load; later loads
 * run on each onResume. The load queries the location table on a worker thread and looks up the
 * matching device by address. It then clears the map, drops one marker with a custom info window
 * and zooms to it. Tapping the info window's image hands the coordinates to the Google Maps app
 * for navigation.
 */
package com.lanrarel.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.R;
import com.lanrarel.activity.MapLostActivity;
import com.lanrarel.db.DeviceLocationTable;
import com.lanrarel.db.DeviceLocationTableDBUtil;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.util.ActivityUtil;
import com.lanrarel.util.MapTypeChecker;
import com.lanrarel.util.ToastTool;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.j256.ormlite.stmt.Where;
import com.selletor.library.app.utils.DateUtils;
import com.selletor.library.app.utils.MXToast;

import java.io.File;
import java.util.List;

/**
 * 丢失记录的位置
 */
public class LocationGoogleFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Inflated once and reused: onCreateView builds it only while it is null, and onDestroyView
     * detaches it from its old parent so it can be returned again.
     */
    View rootView;
    private ImageView headLeft, headRight;
    private TextView headTitle;

    private MapView gMapView;
    /**
     * Null until onMapReady runs; onResume checks it before loading, and the loader and moveCamera
     * expect it to be set.
     */
    private GoogleMap mMap;

    private RelativeLayout mMaplose;//丢失追踪记录

    /**
     * Request code passed to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view means init and initMap already ran, so listeners and the MapView are not
        // set up a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_location_google, container, false);
            init();
            initMap(rootView, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {
        headTitle = rootView.findViewById(R.id.topbar_title);
        headLeft = rootView.findViewById(R.id.topbar_menu_left);
        headRight = rootView.findViewById(R.id.topbar_menu_right);
        headTitle.setText(R.string.tab_name_location);

        mMaplose = rootView.findViewById(R.id.ly_maplose);
        mMaplose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startActivity(getContext(), MapLostActivity.class);
            }
        });
    }

    private void initMap(View view, Bundle savedInstanceState) {
        gMapView = view.findViewById(R.id.mapView_google);
        // MapView must be given the host lifecycle calls, and onCreate has to come before
        // getMapAsync; onResume, onPause, onSaveInstanceState and onDestroy are forwarded below.
        gMapView.onCreate(savedInstanceState);
        gMapView.getMapAsync(this);
        // The check shows a resolution dialog or a toast when Play services are unavailable;
        // nothing else depends on its result here.
        if (checkPlayServices()) {
        }
    }

    /**
     * 加载最近一条的记录
     */
    private void toLoadLostRecord() {
        new AsyncTask<Void, Void, List<DeviceLocationTable>>() {
            @Override
            protected List<DeviceLocationTable> doInBackground(Void... params) {
                List<DeviceLocationTable> list = null;
                Where<DeviceLocationTable, Integer> where;
                // Rows come newest first by id, capped at 10 and filtered to the map type
                // currently in use; for example, stored ids 7, 12 and 15 of this type come back as
                // [15, 12, 7].
                try {
                    where = DeviceLocationTableDBUtil.getInstance().getDao().queryBuilder().orderBy("id", false).limit(10L).where()
                            .eq("mapType", MapTypeChecker.getMapType(getContext()));
                    list = where.query();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DeviceLocationTable> deviceLocationTables) {
                // Only the first row, which has the highest id, is shown; an empty or null result
                // shows the no-record tip instead.
                if (deviceLocationTables != null && deviceLocationTables.size() > 0) {
                    DeviceLocationTable locationTable = deviceLocationTables.get(0);
                    toShowLocation(locationTable);
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Once a record is on screen, the my-location layer enabled in onMapReady
                        // is turned off again, so the map shows only the lost-position marker.
                        mMap.setMyLocationEnabled(false);
                    }
                } else {
                    MXToast.tip(R.string.no_record);
                }
            }
        }.execute();
    }

    private void toShowLocation(DeviceLocationTable locationTable) {
        String iconPath = null;
        String deviceName = null;
        try {
            // get(0) throws when no device has this address; the catch then leaves the icon path
            // and name null, and the marker is still placed.
            DeviceTable deviceTable = DeviceTableDBUtil.getInstance().getDao().queryForEq("address", locationTable.getDeviceAddress()).get(0);
            iconPath = deviceTable.getIconPath();
            deviceName = deviceTable.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lost time is formatted as year-month-day hours:minutes:seconds before it is passed
        // on.
        moveCamera(locationTable.getLostLatitude(), locationTable.getLostLongitude(), iconPath, deviceName, locationTable.getLostLocation(), DateUtils.getStringTime("yyyy-MM-dd HH:mm:ss", locationTable.getLostTime()));
    }

    public void moveCamera(final double latitude, final double longitude, String iconPath, String deviceName, final String
            addressName, String date) {

        // Clearing first keeps a single marker on the map, since this runs again on every resume
        // that reloads the record.
        mMap.clear();

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and asks getInfoContents for the
                // inside.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // The layout is inflated on each call and shows the record's address; its image
                // starts navigation to the captured coordinates.
                View v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout, null);
                TextView tvInfoLocation = v.findViewById(R.id.tvInfoLocation);
                tvInfoLocation.setText(addressName);
                ImageView ivInfoLocation = v.findViewById(R.id.ivInfoLocation);
                ivInfoLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        invokingGoogle(addressName, latitude, longitude);
                    }
                });
                return v;
            }
        });

        LatLng latLng = new LatLng(latitude, longitude);
        // The marker has an empty title and snippet; showInfoWindow below still opens the
        // adapter's contents for it.
        final Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).title("").snippet("")
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location)).draggable(true));

        marker.showInfoWindow();

        // Zoom level 15 centres the camera on the lost position.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume once the map is ready (the first load comes from onMapReady), so
        // records added while away appear on return; the result arrives later on the main thread.
        if (mMap != null) {
            toLoadLostRecord();
        }
        // Runs on each resume, so the dialog or toast reappears for as long as Play services stay
        // unavailable.
        checkPlayServices();
        gMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        gMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        gMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view may still be attached to the old container, and adding a view that
        // already has a parent throws. Removing it here lets onCreateView hand it to a new
        // container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed only with the fragment, in step with the cached rootView that
        // outlives each view.
        gMapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Either fine or coarse permission is enough to turn on the my-location layer; without
        // both, the record still loads.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        // First load of the record; onResume handles later loads once mMap is set.
        toLoadLostRecord();
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable codes get the Play services resolution dialog, and any other failure
            // shows only a not-supported toast; both paths return false.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                ToastTool.showLongToast(getString(R.string.map_not_supported_google));
            }
            return false;
        }
        return true;
    }

    public void invokingGoogle(String addressName, double mLatitude, double mLongitude) {
        // Builds a navigation URI from the coordinates; for example, 31.2 and 121.5 give
        // google.navigation:q=31.2,121.5.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + mLatitude + "," + mLongitude);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Pinning the package keeps the intent from resolving to any other map app.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (isInstallByread("com.google.android.apps.maps")) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(getContext(), "No Google map is installed", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInstallByread(String packageName) {
        // Treats the app as installed when its data directory under /data/data exists.
        return new File("/data/data/" + packageName).exists();
    }
}
