/*
 * Drives a bill payment through the Carser web service. getBillPaymentInquiry looks up a bill by
 * user, product code and bill number and returns the inquiry rows. saveBillPaymentPayment submits
 * the payment with the transaction id, bit61 and the rate, fee, commission and total amounts, and
 * returns the service's string reply. The two methods share only the context, so anything the
 * payment needs must be passed in by the caller.
 */
package my.com.quavero.moneyxpress.android.bll.finnetbiller;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.finnetbiller.BillPaymentInquiryInfo;

public class FinnetBillerBLL
{

	private Context _context;

	public FinnetBillerBLL(Context context)
	{
		_context = context;
	}

	public List<BillPaymentInquiryInfo.BillPaymentInquiry> getBillPaymentInquiry(String userId, String productCode, String billNumber)
			throws Exception
	{

		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("userId", userId);
		methodParams.put("productCode", productCode);
		methodParams.put("billNumber", billNumber);

		List<BillPaymentInquiryInfo.BillPaymentInquiry> result = carserServiceHelper.callList("InputBillPaymentInquiry", methodParams,
				"BillPaymentInquiryInfo", "BillPaymentInquiry", BillPaymentInquiryInfo.BillPaymentInquiry.class);

		return result;

	}

	/**
	 * Every amount is a double that is autoboxed into the map as is. For example, a feeLocalAmount
	 * of 1.5 is sent as Double 1.5, with no rounding or sum check against totalLocalAmount.
	 */
	public String saveBillPaymentPayment(String userId, String productCode, String billNumber, String transactionID, String bit61,
			double curRate, double commRate, String commRateUOM, double feeForexAmount, double feeLocalAmount, double commForexAmount, double commLocalAmount,
			double topUpForexAmount, double totalForexAmount, double totalLocalAmount) throws Exception
	{

		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("userId", userId);
		methodParams.put("productCode", productCode);
		methodParams.put("billNumber", billNumber);
		methodParams.put("transactionID", transactionID);
		methodParams.put("bit61", bit61);
		// The map order is set by these put calls, not by the signature, so curRate goes right
		// after bit61 and before the fee amounts.
		methodParams.put("curRate", curRate);
		methodParams.put("feeForexAmount", feeForexAmount);
		methodParams.put("feeLocalAmount", feeLocalAmount);
		methodParams.put("commForexAmount", commForexAmount);
		methodParams.put("commLocalAmount", commLocalAmount);
		methodParams.put("topUpForexAmount", topUpForexAmount);
		methodParams.put("totalForexAmount", totalForexAmount);
		methodParams.put("totalLocalAmount", totalLocalAmount);
		// commRate and commRateUOM come before the amounts in the signature but are put last,
		// after the totals.
		methodParams.put("commRate", commRate);
		methodParams.put("commRateUOM", commRateUOM);


		String result = carserWsServiceHelper.callString("InputBillPaymentPayment", methodParams);

		return result;

	}

}
