// Stand-in for Baidu's location SDK (not served; a device): the fix is Android's last known location
// (GPS, or the network when the option asks for no GPS), its city comes from Android's Geocoder.
// The listeners are called on start and then every scan span (of at least 1000 ms) until stop.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private Context context;
    private Geocoder geocoder;
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private Runnable scan = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(locateCity());
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
                listener.onReceiveLocation(location);
            if (started && option.scanSpan >= 1000)
                handler.postDelayed(scan, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(scan);
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private String locateCity() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
            if (location == null)
                return null;
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return (addresses == null || addresses.isEmpty()) ? null : addresses.get(0).getLocality();
        } catch (Exception ex) {
            return null;
        }
    }
}
