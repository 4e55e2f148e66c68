/*
 * Saves and loads one device id string in the private preference file "save" under the key
 * deviceid; saveDevice overwrites any earlier value and getDevice returns null when none was
 * saved.
 */
package com.quadavio.tr.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	public static final String DEVICE_ID = "deviceid";
	
	public static void saveDevice(Context context, String deviceid){
		SharedPreferences sp = context.getSharedPreferences("save", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DEVICE_ID, deviceid);
		editor.commit();
	}
	public static String getDevice(Context context){
		SharedPreferences sp = context.getSharedPreferences("save", context.MODE_PRIVATE);
		return sp.getString(DEVICE_ID, null);
	}
}
