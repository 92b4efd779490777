package com.rensano.android.device;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.TbsMsgrWsServiceHelper;

/**
 * Reads the account profiles that a messenger account (acctUid, acctPwd) holds on the messaging
 * service.
 */
public class MessengerHelper {

	private Context _context;
	private String _acctUid;
	private String _acctPwd;
	private String _appId;
	private String _appVersion;
	private String _caUid;

	public MessengerHelper(Context context, String acctUid, String acctPwd, String appId, String appVersion, String caUid) {
		_context = context;
		_acctUid = acctUid;
		_acctPwd = acctPwd;
		_appId = appId;
		_appVersion = appVersion;
		_caUid = caUid;
	}

	/**
	 * The account's profiles of acctType whose account number starts with acctNoPrefix, one per
	 * account number; acctNo and acctStatus narrow the list further when given.
	 */
	public List<AcctProfileInfo.AcctProfile> getUniqueAcctProfile(String acctNo, String acctType, String acctStatus, String acctNoPrefix) throws Exception {
		TbsMsgrWsServiceHelper tbsMsgrWsServiceHelper = new TbsMsgrWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("appId", _appId);
		methodParams.put("appVersion", _appVersion);
		methodParams.put("caUid", _caUid);
		methodParams.put("acctUid", _acctUid);
		methodParams.put("acctPwd", _acctPwd);
		methodParams.put("acctNo", acctNo);
		methodParams.put("acctType", acctType);
		methodParams.put("acctStatus", acctStatus);
		methodParams.put("acctNoPrefix", acctNoPrefix);
		return tbsMsgrWsServiceHelper.callList("GetUniqueAcctProfileXML", methodParams, "AcctProfileInfo", "AcctProfile", AcctProfileInfo.AcctProfile.class);
	}

}
