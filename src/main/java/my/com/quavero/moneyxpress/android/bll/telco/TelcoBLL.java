/*
 * Serves the telco list and the airtime and bill-payment web calls for one Context. The telco list
 * lives in a local table reached through TelcoDAL. getAllTelco can first rebuild that table from
 * account profiles fetched with MessengerHelper and filtered by service type, then reads it back.
 * Each other method builds a fresh CarserWsServiceHelper, fills an ordered parameter map and
 * forwards one named remote call, returning its list or Boolean result unchanged. The only state
 * shared between calls is the context and the DAL created in the constructor.
 */
package my.com.quavero.moneyxpress.android.bll.telco;

import android.content.Context;

import com.rensano.android.common.util.Util;
import com.rensano.android.device.AcctProfileInfo;
import com.rensano.android.device.MessengerHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.dal.telco.TelcoDAL;
import my.com.quavero.moneyxpress.android.info.telco.AirtimeLogInfo;
import my.com.quavero.moneyxpress.android.info.telco.BillPaymentChargeInfo;
import my.com.quavero.moneyxpress.android.info.telco.TelcoInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class TelcoBLL {

    private Context _context;
    private TelcoDAL _telcoDAL;

    public TelcoBLL(Context context) {
        _context = context;
        // The DAL is bound to the constructor's context. Every cache read and write uses it, even
        // when getAllTelco is given a different context for the remote fetch.
        _telcoDAL = new TelcoDAL(_context);
    }

    public List<TelcoInfo.Telco> getAllTelco() throws Exception {
        return _telcoDAL.getAllTelco();
    }

    /**
     * Returns the cached telco list and refreshes it first only when locationFromWs is true.
     * serviceType picks the filter: "TELCO" keeps profiles whose display name contains one of
     * eight fixed substrings, and "SERVICE" keeps every other profile. Any other value keeps none,
     * yet the cache is still cleared and left empty. acctUid and acctPwd are used only to build
     * the MessengerHelper.
     */
    public List<TelcoInfo.Telco> getAllTelco(boolean locationFromWs, Context context, String acctUid, String acctPwd, String serviceType) throws Exception {
        if (locationFromWs) {
            List<TelcoInfo.Telco> allMyTelco = new ArrayList<>();
            MessengerHelper messengerHelper = new MessengerHelper(context, acctUid, acctPwd, Common.getAppId(context),
                    Prefs.getAppVersionName(context), Prefs.getCaUid(context));

            // Profiles are requested with the fixed filter strings "sms-gsm" and "L_" in two
            // argument positions, and the other two are passed as null. Null entries in the
            // returned list are skipped below.
            List<AcctProfileInfo.AcctProfile> myTopUpList = messengerHelper.getUniqueAcctProfile(null, "sms-gsm", null, "L_");
            for (int i = 0; i < myTopUpList.size(); i++) {
                AcctProfileInfo.AcctProfile tmpProfile = myTopUpList.get(i);
                if (tmpProfile != null) {
                    TelcoInfo telcoDataSet = new TelcoInfo();
                    // Telco is an inner class, so an enclosing TelcoInfo instance is needed to
                    // create it; that instance is not used for anything else.
                    TelcoInfo.Telco tmpTelco = telcoDataSet.new Telco();

                    // display image URI stays empty when the profile has none
                    String displayUri = "";
                    if (!Util.StringIsNullOrEmpty(Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayImageUri_xhdpi"))) {
                        displayUri = Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayImageUri_xhdpi");
                    }
                    tmpTelco.acct_no = tmpProfile.acct_no;
                    // Every field is read by key from the profile's acct_misc string. Only the
                    // image URI gets a default; any other missing key is stored as whatever
                    // getKeyValueFromString returns for it.
                    tmpTelco.topup_display_name = Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName");
                    tmpTelco.topup_display_image_uri = displayUri;
                    tmpTelco.topup_package_5 = Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_Package_5");
                    tmpTelco.topup_package_10 = Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_Package_10");
                    tmpTelco.topup_package_15 = Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_Package_15");
                    tmpTelco.topup_package_30 = Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_Package_30");
                    tmpTelco.topup_package_50 = Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_Package_50");
                    tmpTelco.topup_package_100 = Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_Package_100");
                    tmpTelco.prepaid_access_menu = Util.getKeyValueFromString(tmpProfile.acct_misc, "Prepaid_AccessMenu");

                    if ("TELCO".equals(serviceType)) {
                        // The match is a case-insensitive substring test that can hit mid-word.
                        // For example, a display name "Electronic" uppercases to "ELECTRONIC",
                        // contains "TRON" and is kept. The display name is read again for each
                        // test, and trim never changes a contains result.
                        if (Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("ALTEL") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("CELCOM") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("DIGI") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("MAXIS") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("UMOBILE") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("XOX") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("TRON") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("TUNETALK")) {
                            allMyTelco.add(tmpTelco);
                        }
                    } else if ("SERVICE".equals(serviceType)) {
                        // Uses the same eight substrings as the TELCO branch but inverts the
                        // outcome: a match is skipped and everything else is kept. As a result the
                        // two service types split the profiles into disjoint sets.
                        if (Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("ALTEL") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("CELCOM") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("DIGI") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("MAXIS") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("UMOBILE") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("XOX") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("TRON") ||
                                Util.getKeyValueFromString(tmpProfile.acct_misc, "Topup_DisplayName").toUpperCase().trim().contains("TUNETALK")) {
                            //don't add
                        } else {
                            allMyTelco.add(tmpTelco);
                        }
                    }

                }
            }

            // Clearing before inserting makes the table hold only this fetch's result. If
            // insertTelcoList throws, the table has already been emptied.
            deleteAllTelco();
            insertTelcoList(allMyTelco);
        }

        // Both paths read back from the DAL, so the caller gets the stored rows rather than the
        // in-memory list built above.
        return getAllTelco();
    }

    public long insertTelcoList(List<TelcoInfo.Telco> telcoList) throws Exception {
        return _telcoDAL.insertTelcoList(telcoList);
    }

    public int deleteAllTelco() throws Exception {
        return _telcoDAL.deleteAllTelco();
    }

    public List<AirtimeLogInfo.AirtimeLog> getAirtimeLogByDateKeyword(String dateFromString, String dateToString, String keyword,
                                                                      String userId) throws Exception {

        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);

        // LinkedHashMap keeps insertion order, so the parameters reach the helper in the order
        // they are put. The fixed business type "visa2u" is always placed first.
        LinkedHashMap<String, Object> methodParamMap = new LinkedHashMap<>();
        methodParamMap.put("businessType", "visa2u");
        methodParamMap.put("dateFromString", dateFromString);
        methodParamMap.put("dateToString", dateToString);
        methodParamMap.put("keyword", keyword);
        methodParamMap.put("userId", userId);

        // The named remote method's results come back typed as AirtimeLog through the class
        // argument, together with the two type-name strings passed to the helper.
        List<AirtimeLogInfo.AirtimeLog> result = carserServiceHelper.callList("GetAirtimeLogByCodeXML", methodParamMap, "AirtimeLogInfo", "AirtimeLog", AirtimeLogInfo.AirtimeLog.class);

        return result;

    }

    /**
     * Follows the same pattern as the date-range query, but filters by service instead of by dates
     * and keyword.
     */
    public List<AirtimeLogInfo.AirtimeLog> getLatestAirtimeLogByKeyword(String userId, String service) throws Exception {

        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);

        LinkedHashMap<String, Object> methodParamMap = new LinkedHashMap<>();
        methodParamMap.put("businessType", "visa2u");
        methodParamMap.put("service", service);
        methodParamMap.put("userId", userId);

        List<AirtimeLogInfo.AirtimeLog> result = carserServiceHelper.callList("GetLatestAirtimeLogByCodeXML", methodParamMap, "AirtimeLogInfo", "AirtimeLog", AirtimeLogInfo.AirtimeLog.class);

        return result;

    }

    public Boolean requestAirtime(String userId, Double airtime, String bankInDateString, String bankInTo, String referenceNo,
                                  String paymentMode) throws Exception {

        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);

        LinkedHashMap<String, Object> methodParamMap = new LinkedHashMap<>();
        methodParamMap.put("businessType", "visa2u");
        methodParamMap.put("userId", userId);
        methodParamMap.put("airtime", airtime);
        methodParamMap.put("bankInDateString", bankInDateString);
        methodParamMap.put("bankInTo", bankInTo);
        methodParamMap.put("referenceNo", referenceNo);
        methodParamMap.put("paymentMode", paymentMode);
        // The bank account number is always sent as an empty string, and callers have no parameter
        // to set it.
        methodParamMap.put("bankAcctNo", "");

        // The helper's Boolean is returned as is, with no null check or conversion.
        Boolean result = carserWsServiceHelper.callBoolean("RequestAirtime", methodParamMap);
        return result;
    }

    public Boolean saveRequestAirtimePhoto(String userId, byte[] photo) throws Exception {

        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);

        LinkedHashMap<String, Object> methodParamMap = new LinkedHashMap<>();
        methodParamMap.put("businessType", "visa2u");
        methodParamMap.put("userId", userId);
        // The photo is put into the map as a raw byte array; any further handling is left to the
        // helper.
        methodParamMap.put("photo", photo);

        Boolean result = carserWsServiceHelper.callBoolean("SaveRequestAirtimePhoto", methodParamMap);

        return result;
    }

    public List<BillPaymentChargeInfo.BillPaymentCharge> getBillPaymentChargeByTelco(String service) throws Exception {

        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);

        LinkedHashMap<String, Object> methodParamMap = new LinkedHashMap<>();
        // Unlike the other remote calls in this class, this one sends no business type, only the
        // service.
        methodParamMap.put("service", service);

        List<BillPaymentChargeInfo.BillPaymentCharge> result = carserServiceHelper.callList("GetBillPaymentChargeByServiceXML", methodParamMap, "BillPaymentChargeInfo", "BillPaymentCharge", BillPaymentChargeInfo.BillPaymentCharge.class);

        return result;

    }

}
