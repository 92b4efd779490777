package my.com.quavero.moneyxpress.android.bll.logistic;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.logistic.LogisticInfo;

/**
 * Thin client for the logistic web service calls. It keeps only the context, and every method
 * builds a fresh helper and parameter map per call, so an instance holds no per-call state.
 */
public class LogisticBLL
{
    private Context _context;

    /** Instantiates a new logistic bll.
     * @param context the context */
    public LogisticBLL(Context context)
    {
        _context = context;
    }

    /** Register logistic.
     * @param userId
     *            the user id
     * @param compName
     *            the company name
     * @param compRegBrn
     *            the company reg no.
     * @param goodsCat
     *            the goods category
     * @param shipToPtc
     *            the ship to person
     * @param shipToPtcMobile
     *            the ship to person mobile no.
     * @param billToPtc
     *            the bill to person
     * @param billToPtcMobile
     *            the bill to person mobile no.
     * @param compAddress
     *            the company address
     * @param compPhone
     *            the company phone
     * @param shipAddress
     *            the ship address
     * @param shipPhone
     *            the ship phone
     * @param mbiO2OAcctId
     *            the mbi o2o account id
     * @param email
     *            the email
     * @return the boolean
     * @throws Exception
     *             the exception */
    public Boolean registerLogistic(String userId, String compName, String compRegBrn, String goodsCat, String shipToPtc, String shipToPtcMobile, String billToPtc, String billToPtcMobile, String compAddress, String compPhone, String shipAddress, String shipPhone, String mbiO2OAcctId, String email) throws Exception
    {
        // A new helper is made on each call from the stored context, so nothing from an earlier
        // request is reused here.
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        // LinkedHashMap keeps insertion order, so the parameters reach the helper in exactly the
        // order they are put below. Reordering the put calls changes that order.
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();

        // The keys are passed on as given, so renaming a key or a put call changes the request the
        // service receives. Null values are put as they are, with no check here.
        methodParams.put("userId", userId);
        methodParams.put("compName", compName);
        methodParams.put("compRegBrn", compRegBrn);
        methodParams.put("goodsCat", goodsCat);

        methodParams.put("shipToPtc", shipToPtc);
        methodParams.put("shipToPtcMobile", shipToPtcMobile);

        methodParams.put("billToPtc", billToPtc);
        methodParams.put("billToPtcMobile", billToPtcMobile);

        methodParams.put("compAddress", compAddress);
        methodParams.put("compPhone", compPhone);

        methodParams.put("shipAddress", shipAddress);
        methodParams.put("shipPhone", shipPhone);

        methodParams.put("mbiO2OAcctId", mbiO2OAcctId);
        methodParams.put("email", email);

        // Returns the helper's Boolean unchanged. Any exception from the call propagates to the
        // caller instead of being turned into false.
        Boolean result = carserWsServiceHelper.callBoolean("RegisterLogistic", methodParams);
        return result;
    }
    
    /** Search logistic.
     * @param userId the user id
     * @return the list
     * @throws Exception the exception */
    public List<LogisticInfo.Logistic> searchLogistic(String userId) throws Exception
    {
        CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("userId", userId);
        // The trailing arguments name the list method, the root and row element names, and the row
        // class used to build each item. They must agree with one another when any of them
        // changes.
        List<LogisticInfo.Logistic> result = carserServiceHelper.callList("GetLogisticByUserIdXML", methodParams, "LogisticInfo", "Logistic", LogisticInfo.Logistic.class);
        return result;
    }
}
