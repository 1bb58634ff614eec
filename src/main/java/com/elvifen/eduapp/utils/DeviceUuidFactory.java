/*
 * Provides a per-install device UUID, resolved once per process and kept in a static field. The
 * first construction loads it from the device_id preferences file. If none is saved, it derives
 * one from ANDROID_ID, or a random one when that value is unusable, and saves it. Later
 * constructions return at once.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 本机标识：第一次由 ANDROID_ID 生成（取不到时随机），保存后一直不变。
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	/** 一批旧设备共用的 ANDROID_ID，不能当本机标识 */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private static UUID uuid;

	public DeviceUuidFactory(Context context) {
		// The class lock makes concurrent first constructions create and save only one id.
		synchronized (DeviceUuidFactory.class) {
			if (uuid != null) {
				return;
			}
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
					Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
				return;
			}
			String androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null && !SHARED_ANDROID_ID.equals(androidId)) {
				// nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always maps to
				// the same id.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
			} else {
				uuid = UUID.randomUUID();
			}
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
