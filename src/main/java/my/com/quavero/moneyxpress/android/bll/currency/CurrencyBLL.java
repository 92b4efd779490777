/*
 * Fetches exchange rates from the Carser web service in three ways: by keyword, by country name,
 * or with service charges for one transfer. Each method builds a new CarserWsServiceHelper and
 * fills an ordered parameter map. Each then calls callList with the same
 * "ExchangeRateInfo"/"ExchangeRate" names and ExchangeRate class, so all three return the same
 * element type. Exceptions from the helper are not caught and reach the caller.
 */
package my.com.quavero.moneyxpress.android.bll.currency;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.currency.ExchangeRateInfo;

public class CurrencyBLL
{

	private Context _context;

	public CurrencyBLL(Context context)
	{
		_context = context;
	}

	public List<ExchangeRateInfo.ExchangeRate> getAllExchangeRate(String keyword) throws Exception
	{

		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		// A LinkedHashMap keeps insertion order, so the helper receives the parameters in exactly
		// the order of the put calls.
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("keyword", keyword);

		List<ExchangeRateInfo.ExchangeRate> result = carserServiceHelper.callList("GetAllExchangeRateXML", methodParams,
				"ExchangeRateInfo", "ExchangeRate", ExchangeRateInfo.ExchangeRate.class);

		return result;

	}

	public List<ExchangeRateInfo.ExchangeRate> getExchangeRateByCountryName(String countryName) throws Exception
	{

		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("countryName", countryName);

		List<ExchangeRateInfo.ExchangeRate> result = carserServiceHelper.callList("GetExchangeRateForCountryNameXML", methodParams,
				"ExchangeRateInfo", "ExchangeRate", ExchangeRateInfo.ExchangeRate.class);

		return result;

	}

	/**
	 * transferAmount arrives as a String and is passed on without parsing or checking. The country
	 * is only one of five inputs here, sent as payoutCountry next to the payment mode and the
	 * location and payout agent ids.
	 */
	public List<ExchangeRateInfo.ExchangeRate> getExchangeRateServiceChargeByCountryName(String transferAmount, String paymentMode,
			String locationID, String payoutAgentID, String payoutCountry) throws Exception
	{

		CarserWsServiceHelper carserServiceHelper = new CarserWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("transferAmount", transferAmount);
		methodParams.put("paymentMode", paymentMode);
		methodParams.put("locationID", locationID);
		methodParams.put("payoutAgentID", payoutAgentID);
		methodParams.put("payoutCountry", payoutCountry);

		List<ExchangeRateInfo.ExchangeRate> result = carserServiceHelper.callList("GetExchangeRateServiceChargeForCountryNameXML",
				methodParams, "ExchangeRateInfo", "ExchangeRate", ExchangeRateInfo.ExchangeRate.class);

		return result;

	}
	
}
