// Stand-in for Baidu location's LocationClient, a device service: start() hands the listener, on the main looper,
// Android's LocationManager last known fix (city and address from Geocoder where it answers), or null when there is none.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class LocationClient {

	private Context context;
	private Geocoder geocoder;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private Runnable locate = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = find();
			if (listener != null) {
				listener.onReceiveLocation(location);
			}
			// A scan span of 1 s or more keeps locating until stop().
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	/**
	 * Reads only Android's last known fix and never requests a new one, unlike Baidu's SDK, which
	 * locates through its own service. It returns null where the SDK reports a failure code in the
	 * BDLocation.
	 */
	private BDLocation find() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		for (int i = 0; lm != null && fix == null && i < providers.length; i++) {
			try {
				fix = lm.getLastKnownLocation(providers[i]);
			} catch (Exception e) {
			}
		}
		if (fix == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		if (option.needAddress) {
			try {
				List<Address> list = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					location.city = list.get(0).getLocality();
					location.addrStr = list.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
			}
		}
		return location;
	}
}
