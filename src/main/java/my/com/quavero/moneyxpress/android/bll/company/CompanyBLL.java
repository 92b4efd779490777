/*
 * Loads the company list from the Carser web service. getCompany passes null as the parameter map
 * and hands the helper the names "CompanyInfo" and "Company". It returns the resulting
 * CompanyInfo.Company list without changing it.
 */
package my.com.quavero.moneyxpress.android.bll.company;

import android.content.Context;

import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.CarserWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.company.CompanyInfo;

public class CompanyBLL
{

	private Context _context;

	public CompanyBLL(Context context)
	{
		_context = context;
	}

	public List<CompanyInfo.Company> getCompany() throws Exception
	{
		CarserWsServiceHelper carserWsServiceHelper = new CarserWsServiceHelper(_context);
		List<CompanyInfo.Company> result = carserWsServiceHelper.callList("GetCompanyXML", null, "CompanyInfo", "Company",
				CompanyInfo.Company.class);

		return result;
	}

}
