/*
 * Stand-in for the Baidu location SDK (com.baidu.location): not the real library; a small working
 * replacement written from this app's calls. The position comes from Android's LocationManager.
 */
package com.baidu.location;

/** Registered with LocationClient.registerLocationListener; called on the main thread. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	/** Wi-Fi hotspot news; the stand-in has none to give. */
	void onConnectHotSpotMessage(String message, int type);
}
