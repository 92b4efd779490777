/*
 * Static getters and setters over named keys in the app's default shared preferences. Each getter
 * supplies a default when its key was never stored, and each setter commits its one value at once.
 * The web service helpers read their base URLs here each time one is constructed, so a stored
 * change applies to the next helper built.
 */
package my.com.quavero.moneyxpress.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The stored company and user values, kept in the default shared preferences that the
 * preference screens use too.
 */
public class Prefs {

	/**
	 * These strings are the stored key names: renaming one leaves values saved under the old name
	 * unread.
	 */
	private static final String CA_UID = "CaUid";
	private static final String CA_PWD = "CaPwd";
	private static final String CA_ENC_KEY = "CaEncKey";
	private static final String CA_ENC_IV = "CaEncIv";
	private static final String CA_ENC_DATA = "CaEncData";
	private static final String CA_CARSER_WS_URL = "CaCarserWsUrl";
	private static final String CA_GCM_WS_URL = "CaGcmWsUrl";
	private static final String CA_STOCK_LIST_BATCH_COUNT = "CaStockListBatchCount";
	private static final String CA_REG_DEVICE = "CaRegDevice";
	private static final String GCM_REG_ID = "GcmRegId";
	private static final String APP_VERSION_NAME = "AppVersionName";
	private static final String NOTI_PEND_COUNT = "NotiPendCount";
	private static final String USER_PHONE = "UserPhone";
	private static final String USER_UID = "UserUid";
	private static final String USER_PWD = "UserPwd";
	private static final String USER_TYPE = "UserType";
	private static final String MERCHANT_NO = "MerchantNo";
	private static final String COMPANY_LIST = "CompanyList";
	private static final String LAYOUT_CARD_HOLDER_LIST_ITEM = "LayoutCardHolderListItem";

	/**
	 * Every accessor goes through this, so all keys share one file and a value set by any setter
	 * is seen by every getter.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getCaUid(Context context) {
		// An empty string when never set, so an unset value and a stored empty one read alike.
		return prefs(context).getString(CA_UID, "");
	}

	public static void setCaUid(Context context, String value) {
		// commit writes to storage before returning, so the value is saved once the setter
		// returns, at the cost of blocking the calling thread.
		prefs(context).edit().putString(CA_UID, value).commit();
	}

	public static String getCaPwd(Context context) {
		return prefs(context).getString(CA_PWD, "");
	}

	public static void setCaPwd(Context context, String value) {
		prefs(context).edit().putString(CA_PWD, value).commit();
	}

	public static void setCaEncKey(Context context, String value) {
		prefs(context).edit().putString(CA_ENC_KEY, value).commit();
	}

	public static void setCaEncIv(Context context, String value) {
		prefs(context).edit().putString(CA_ENC_IV, value).commit();
	}

	public static void setCaEncData(Context context, boolean value) {
		// Stored as a boolean; reading this key with getString would throw ClassCastException.
		prefs(context).edit().putBoolean(CA_ENC_DATA, value).commit();
	}

	public static String getCaCarserWsUrl(Context context) {
		// CarserWsServiceHelper reads this on construction, so a new value applies only to helpers
		// created afterwards.
		return prefs(context).getString(CA_CARSER_WS_URL, "");
	}

	public static void setCaCarserWsUrl(Context context, String value) {
		prefs(context).edit().putString(CA_CARSER_WS_URL, value).commit();
	}

	public static String getCaGcmWsUrl(Context context) {
		// Base URL for TbsMsgrWsServiceHelper, read in the same way.
		return prefs(context).getString(CA_GCM_WS_URL, "");
	}

	public static void setCaGcmWsUrl(Context context, String value) {
		prefs(context).edit().putString(CA_GCM_WS_URL, value).commit();
	}

	/**
	 * The list page size is the batch count that the company login stores.
	 */
	public static int getCaCardHolderListBatchCount(Context context) {
		// Reads the key that setCaStockListBatchCount writes, giving 30 when none has been stored.
		return prefs(context).getInt(CA_STOCK_LIST_BATCH_COUNT, 30);
	}

	public static void setCaStockListBatchCount(Context context, int value) {
		// Stored as an int, which getCaCardHolderListBatchCount reads back with getInt.
		prefs(context).edit().putInt(CA_STOCK_LIST_BATCH_COUNT, value).commit();
	}

	public static boolean getCaRegDevice(Context context) {
		// false until a setter stores true.
		return prefs(context).getBoolean(CA_REG_DEVICE, false);
	}

	public static void setCaRegDevice(Context context, boolean value) {
		prefs(context).edit().putBoolean(CA_REG_DEVICE, value).commit();
	}

	public static String getGcmRegId(Context context) {
		// Empty until a registration id has been stored.
		return prefs(context).getString(GCM_REG_ID, "");
	}

	public static void setGcmRegId(Context context, String value) {
		prefs(context).edit().putString(GCM_REG_ID, value).commit();
	}

	public static String getAppVersionName(Context context) {
		return prefs(context).getString(APP_VERSION_NAME, "");
	}

	public static void setAppVersionName(Context context, String value) {
		prefs(context).edit().putString(APP_VERSION_NAME, value).commit();
	}

	public static int getNotiPendCount(Context context) {
		// 0 when never stored.
		return prefs(context).getInt(NOTI_PEND_COUNT, 0);
	}

	public static void setNotiPendCount(Context context, int value) {
		prefs(context).edit().putInt(NOTI_PEND_COUNT, value).commit();
	}

	public static String getUserPhone(Context context) {
		return prefs(context).getString(USER_PHONE, "");
	}

	public static void setUserPhone(Context context, String value) {
		prefs(context).edit().putString(USER_PHONE, value).commit();
	}

	public static String getUserUid(Context context) {
		return prefs(context).getString(USER_UID, "");
	}

	public static void setUserUid(Context context, String value) {
		prefs(context).edit().putString(USER_UID, value).commit();
	}

	public static String getUserPwd(Context context) {
		return prefs(context).getString(USER_PWD, "");
	}

	public static void setUserPwd(Context context, String value) {
		prefs(context).edit().putString(USER_PWD, value).commit();
	}

	public static String getUserType(Context context) {
		return prefs(context).getString(USER_TYPE, "");
	}

	public static void setUserType(Context context, String value) {
		prefs(context).edit().putString(USER_TYPE, value).commit();
	}

	public static void setMerchantNo(Context context, String value) {
		prefs(context).edit().putString(MERCHANT_NO, value).commit();
	}

	public static void setCompanyList(Context context, String value) {
		prefs(context).edit().putString(COMPANY_LIST, value).commit();
	}

	public static String getLayoutCardHolderListItem(Context context) {
		// Empty when never stored.
		return prefs(context).getString(LAYOUT_CARD_HOLDER_LIST_ITEM, "");
	}
}
