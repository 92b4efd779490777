/*
 * Asks the company web service for an agent's credit log rows that match a keyword and returns
 * them as CreditLog objects.
 */
package my.com.quavero.moneyxpress.android.bll.armaster;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.armaster.CreditLogInfo;

/**
 * Thin client for the agent credit log: the credit transfers and top-ups an agent made or
 * received.
 */
public class CreditLogBLL {
    private Context _context;

    public CreditLogBLL(Context context) {
        _context = context;
    }

    /**
     * Posts a fixed businessType, then userId and keyword, to GetCreditLogByCodeXML; the reply's
     * root must be CreditLogInfo, each CreditLog row becomes one entry, and any HTTP error or
     * parse failure is thrown to the caller.
     */
    public List<CreditLogInfo.CreditLog> getCreditLogByCode(String userId, String keyword) throws Exception {
        CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
        LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
        methodParams.put("businessType", "visa2u");
        methodParams.put("userId", userId);
        methodParams.put("keyword", keyword);

        List<CreditLogInfo.CreditLog> result = carserWsServiceHelper.callList("GetCreditLogByCodeXML", methodParams, "CreditLogInfo", "CreditLog", CreditLogInfo.CreditLog.class);
        return result;
    }
}
