/*
 * Registers this device with a messaging web service for one account. The constructor reads the
 * app id, account uid and app version once. register sends those values and the given registration
 * id through a new TbsMsgrWsServiceHelper, and returns that helper's boolean reply.
 */
package my.com.quavero.moneyxpress.android.bll.common.gcm;

import android.content.Context;

import java.util.LinkedHashMap;

import my.com.quavero.moneyxpress.android.bll.common.TbsMsgrWsServiceHelper;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class GcmBLL
{

	private Context _context;

	// input
	private String _appId = "";
	private String _acctUid = "";
	private String _appVersion = "";

	/**
	 * The three inputs are read only here, so if the stored account uid or app version changes
	 * later, register on this instance still sends the old values.
	 */
	public GcmBLL(Context context)
	{
		_context = context;

		_appId = Common.getAppId(_context);

		_acctUid = Prefs.getCaUid(_context);

		_appVersion = Prefs.getAppVersionName(_context);

	}

	public boolean register(String regId) throws Exception
	{

		TbsMsgrWsServiceHelper tbsMsgrWsServiceHelper = new TbsMsgrWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("appId", _appId);
		methodParams.put("acctUid", _acctUid);
		methodParams.put("regId", regId);
		methodParams.put("appVersion", _appVersion);
		// remark is sent as an empty string on every registration.
		methodParams.put("remark", "");

		boolean result = tbsMsgrWsServiceHelper.callBoolean("SaveDeviceProfileXML", methodParams);

		return result;

	}

}
