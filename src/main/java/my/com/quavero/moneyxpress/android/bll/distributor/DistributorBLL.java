/*
 * Asks the Carser web service whether a distributor's balance covers an amount, as credit or as
 * airtime. Both methods send the same fixed businessType value first, then the user id and the
 * amount. Each returns the helper's boolean unchanged and lets its exceptions propagate.
 */
package my.com.quavero.moneyxpress.android.bll.distributor;

import android.content.Context;

import java.util.LinkedHashMap;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;

public class DistributorBLL
{

	private Context _context;

	public DistributorBLL(Context context)
	{
		_context = context;
	}

	public boolean isDistributorCreditSufficient(String userId, double credit) throws Exception
	{

		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("userId", userId);
		// The double is autoboxed to a Double in the map; no rounding or range check happens here.
		methodParams.put("credit", credit);

		boolean result = carserWsServiceHelper.callBoolean("IsDistributorCreditSufficient", methodParams);

		return result;

	}

	/**
	 * Matches the credit check except for the service method name and the "airtime" key.
	 */
	public boolean isDistributorAirtimeSufficient(String userId, double airtime) throws Exception
	{

		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("businessType", "visa2u");
		methodParams.put("userId", userId);
		methodParams.put("airtime", airtime);

		boolean result = carserWsServiceHelper.callBoolean("IsDistributorAirtimeSufficient", methodParams);

		return result;

	}

}
