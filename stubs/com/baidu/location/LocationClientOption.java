/*
 * Stand-in for the Baidu location SDK (com.baidu.location): not the real library; a small working
 * replacement written from this app's calls. The position comes from Android's LocationManager.
 */
package com.baidu.location;

/**
 * What a LocationClient asks for. Only openGps and isNeedLocationDescribe change what the stand-in
 * does; the other options (mode, coordinate system, time-out, address, process) are taken and kept nowhere.
 */
public class LocationClientOption {
	public enum LocationMode {
		/** Satellite and network, whichever is known. */
		Hight_Accuracy
	}

	boolean openGps;
	boolean isNeedLocationDescribe;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setTimeOut(int timeOut) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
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
	}
}
