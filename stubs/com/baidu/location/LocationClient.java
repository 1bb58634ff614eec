/*
 * Stand-in for the Baidu location SDK (com.baidu.location): not the real library; a small working
 * replacement written from this app's calls. The position is the device's last known one from
 * Android's LocationManager (GPS, then network), which a Robolectric run can set; Geocoder turns
 * it into words.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Starts the client; the first result follows on the main thread. */
	public void start() {
		started = true;
		requestLocation();
	}

	/** No results after this, not even ones already asked for. */
	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** Asks for a fresh result (only while started), delivered to every listener on the main thread. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location position = null;
		int type = BDLocation.TypeGpsLocation;
		try {
			if (option.openGps) {
				position = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (position == null) {
				position = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			// no location permission: same as no position
			position = null;
		}
		if (position == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, null);
		}
		return new BDLocation(type, option.isNeedLocationDescribe ? describe(position) : null);
	}

	/** "在<address>附近" from Geocoder, or the coordinates when it knows no address. */
	private String describe(Location position) {
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA)
					.getFromLocation(position.getLatitude(), position.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address address = found.get(0);
				String place = address.getAddressLine(0) != null ? address.getAddressLine(0) : address.getFeatureName();
				if (place != null) {
					return "在" + place + "附近";
				}
			}
		} catch (IOException e) {
			// no geocoder service or network: fall back to the coordinates
		}
		return String.format(Locale.US, "%.6f %.6f", position.getLatitude(), position.getLongitude());
	}
}
