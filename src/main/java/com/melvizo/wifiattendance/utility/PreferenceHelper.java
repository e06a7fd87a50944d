package com.melvizo.wifiattendance.utility;

import com.melvizo.wifiattendance.ConstantsValues;

/**
 * Strings in the one preferences file, ConstantsValues.sharedpreferences, which
 * DashboardActivity opens before any fragment is created.
 */
public class PreferenceHelper {
    private static final PreferenceHelper helper = new PreferenceHelper();

    public static PreferenceHelper getHelper() {
        return helper;
    }

    /** The stored value, or "" when none is stored. */
    public String getString(String key) {
        return ConstantsValues.sharedpreferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        ConstantsValues.sharedpreferences.edit().putString(key, value).apply();
    }
}
