/*
 * A lazily made singleton that wraps the AMap location client for a single high-accuracy fix with
 * an address. init must run first to supply the application context. setLocationListener may come
 * before or after the client exists: the listener is kept and handed to the client when it is
 * built. startLocation builds the client once and restarts it on every call.
 */
package com.lanrarel.map;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One location fix (with address) from the AMap location client, handed to the listener.
 */
public class GaodeMapUtil implements IMapLocation {

    private static GaodeMapUtil instance;
    private Context context;
    private AMapLocationClient client;
    private AMapLocationListener listener;

    public static synchronized GaodeMapUtil getInstance() {
        if (instance == null) {
            instance = new GaodeMapUtil();
        }
        return instance;
    }

    public static void init(Context context) {
        // The application context is kept, so the singleton holds no activity.
        getInstance().context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
        // Passes a new listener on to a client that already exists.
        if (client != null) {
            client.setLocationListener(listener);
        }
    }

    @Override
    public void startLocation() {
        // the client is made on first use, so nothing of AMap runs unless this map type is used
        if (client == null) {
            client = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // With a once-only fix, the client stops by itself after delivering a single result.
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            client.setLocationOption(option);
            client.setLocationListener(listener);
        }
        // Each call asks the same client for a new fix.
        client.startLocation();
    }

    @Override
    public void stopLocation() {
        if (client != null) {
            client.stopLocation();
        }
    }
}
