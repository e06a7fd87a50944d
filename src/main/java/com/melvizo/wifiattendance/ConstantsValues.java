/*
 * Holds the app's shared string constants: server base addresses for requests and images, and key
 * names used for stored values and data fields. It also holds one mutable static SharedPreferences
 * reference. Everything is static, so callers read the members directly without creating an
 * instance. Only the sharedpreferences field carries state, and it is shared by every class that
 * reads it.
 */
package com.melvizo.wifiattendance;

import android.content.SharedPreferences;

public class ConstantsValues {
    /**
     * The trailing slash lets relative paths be appended straight on, as URL_IMAGE does with
     * "upload/".
     */
    public static final String URL = "http://203.0.113.10/gpsam/";
    /**
     * Both parts are compile-time constants, so this is joined once at compile time. Changing URL
     * also moves this image path.
     */
    public static final String URL_IMAGE = URL + "upload/";
    public static final String photo_url = "http://media.example/upload/";
    public static final String slider_photo_url = "http://www.media.example/protected/uploads/";

    /**
     * Stored values are looked up by these exact strings. Renaming a value here makes entries
     * written under the old string unreachable.
     */
    public static final String LOGIN_ID = "userID";

    public static final String USER_LOGIN = "isUserLoggedIn";
    public static final String EMAIL = "emailKey";
    public static final String PASSWORD = "passwordKey";

    /**
     * This field is neither final nor assigned here, so it is null until other code sets it. Every
     * reader depends on that assignment happening first, and all classes share the one instance.
     */
    public static SharedPreferences sharedpreferences;
    public static final String MyPrefs = "myPrefs";

    public static final String KEY_ID = "id";
    public static final String KEY_PIC = "profile_pic";
    public static final String KEY_NAME = "name";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_NOTIFICATION_MSG = "fcm_message";
    public static final String KEY_NOTIFICATION_DATA = "fcm_message_data";
    public static final String KEY_NOTIFICATION_COUNT = "fcm_count";
    public static final String KEY_LOGGED_IN = "logged_in";
    public static final String KEY_AUTO_RN = "auto_rn";
    public static final String KEY_RN = "rn";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_MODERATOR = "moderator";
    public static final String KEY_UBEREMAIL = "uber_email";
    public static final String KEY_WIPROID = "wiproid";
    public static final String KEY_INTIME = "intime";
    public static final String KEY_CURRENT_TOTAL = "currenttotaltime";
    public static final String KEY_TARGET_TOTAL = "totaltargethour";
    public static final String KEY_TIME_NOW = "timenow";
    public static final String KEY_PERCENT = "percent";
    public static final String KEY_TARGET_LOGOUT = "targetlogouttime";
    public static final String UBER_NAME = "key_uber_name";
    public static final String UBER_PASS = "key_uber_pass";
    /**
     * KEY and UBER_MAC_ADDRESS hold the identical string, so comparing against either gives the
     * same result.
     */
    public static final String KEY = "02:00:00:00:00:00";
    public static final String UBER_MAC_ADDRESS = "02:00:00:00:00:00";




    public static final String CITY = "cityKey";
    public static final String AREA = "areaKey";
    public static final String ADDRESS = "address";
    public static final String ADDRESS_split = "address_split";
    /**
     * AREA_LAT and AREA_LONG use the same strings as CURRENT_LAT and CURRENT_LONG below, so both
     * pairs address the same stored entries.
     */
    public static final String AREA_LAT = "area_lat";
    public static final String AREA_LONG = "area_long";
    public static final String FLAT_DISCOUNT = "flatdiscount";
    public static final String DELIVERY_CHARGE = "deliveryCharge";
    public static final String FILTER_MIN_DELIVERY_CHARGE = "filter_delivery_charge";
    public static final String FILTER_SERVICE = "filter_service";
    public static final String FILTER_FREE_DELIVERY_ = "filter_free_delivery";
    public static final String FILTER_CUISINE_ID = "filter_cuisine_id";
    public static final String MERCHANT_TAX = "merchantTax";
    public static final String MERCHANT_ID = "merchantID";
    public static final String VOUCHER_TYPE = "vouchertype";




    public static final String MAX_AMOUNT = "maxamount";
    public static final String CHECKOUT_QTY = "checkout_quantity";
    public static final String MINIMUM_AMOUNT = "min_amount";
    public static final String COUPON_DISCOUNT = "couponDiscount";



    public static final String CATEGORY_ITEM_ID = "catID";
    public static final String CATEGORY_NAME = "catName";

    public static final String CONTACT_PHONE = "contact_phone";


    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";


    public static final String FCM_ID = "fcm_id";

    public static final String STORE_CLOSE_TIME = "storeCloseTime";
    public static final String STORE_CLOSE_EVNG_TIME = "storeCloseEvngTime";
    public static final String STORE_OPEN_TIME = "storeOpenTime";
    public static final String STORE_OPEN_EVNG_TIME = "storeOpenEvngTime";
    public static final String STORE_MANUALLY_CLOSE = "storeManuallyClose";

    /**
     * These duplicate AREA_LAT and AREA_LONG. A write through either name replaces the value read
     * through the other; for example, saving a current latitude also changes what AREA_LAT
     * returns.
     */
    public static final String CURRENT_LAT = "area_lat";
    public static final String CURRENT_LONG = "area_long";

}
