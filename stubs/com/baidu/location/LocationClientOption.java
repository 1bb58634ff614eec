/*
 * Stand-in for the Baidu location SDK (com.baidu.location): not the real library; a small working
 * replacement written from this app's calls. The position comes from Android's LocationManager.
 */
package com.baidu.location;

/** What a LocationClient asks for. */
public class LocationClientOption {
	public enum LocationMode {
		/** Satellite and network, whichever is known. */
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int timeOut;
	boolean isNeedAddress;
	boolean openGps;
	boolean isNeedLocationDescribe;
	boolean ignoreKillProcess = true;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/** Coordinate system of the result; the stand-in reports no coordinates, only words. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** Without it only the network position is used. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** With it the result carries getLocationDescribe. */
	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
		this.isNeedLocationDescribe = isNeedLocationDescribe;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}
}
