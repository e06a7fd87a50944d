package com.melvizo.wifiattendance.fragments;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;

/**
 * The screen the app opens on; its menu lives in DashboardActivity.
 */
public class DashboardFragment extends Fragment {

    /** BSSID of the access point the WiFi is connected to. */
    public static String getMacAddress(Context context) {
        return wifiInfo(context).getBSSID();
    }

    /** Signal level of that connection, 0 to 4. */
    public static int getLevel(Context context) {
        return WifiManager.calculateSignalLevel(wifiInfo(context).getRssi(), 5);
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
}
