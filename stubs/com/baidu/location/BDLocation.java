/*
 * Stand-in for the Baidu location SDK (com.baidu.location): not the real library; a small working
 * replacement written from this app's calls. The position comes from Android's LocationManager.
 */
package com.baidu.location;

/** One location result: how it was found (the type codes the app checks) and where it is in words. */
public class BDLocation {
	/** Found by satellite. */
	public static final int TypeGpsLocation = 61;
	/** Found by the network (cell, Wi-Fi). */
	public static final int TypeNetWorkLocation = 161;
	/** No position known. */
	public static final int TypeCriteriaException = 62;

	private final int locType;
	private final String locationDescribe;

	BDLocation(int locType, String locationDescribe) {
		this.locType = locType;
		this.locationDescribe = locationDescribe;
	}

	public int getLocType() {
		return locType;
	}

	/** Where the device is, e.g. "在人民路附近"; null when not asked for or no position is known. */
	public String getLocationDescribe() {
		return locationDescribe;
	}
}
