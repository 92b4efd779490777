/*
 * Fetches recent outbox messages for this device from the messaging web service. The constructor
 * reads the app id, account uid and registration id once, so every call to getLastMsgOutbox sends
 * those stored values along with the fixed status "sent" and count 50. The helper's callList then
 * maps the XML reply into MsgOutbox objects.
 */
package my.com.quavero.moneyxpress.android.bll.notification;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.TbsMsgrWsServiceHelper;
import my.com.quavero.moneyxpress.android.info.notification.MsgOutboxInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class MsgOutboxBLL
{
	private String _appId = "";
	private String _acctUid = "";
	private String _regId = "";
	/**
	 * Fixed filter sent as statusString; nothing in this class changes it.
	 */
	private String _status = "sent";
	private int _count = 50;
	
	private Context _context;
	
	/**
	 * Instantiates a new msg outbox bll.
	 * 
	 * @param context
	 *            the context
	 */
	public MsgOutboxBLL(Context context)
	{
		_context = context;
		
		// These values are read only here, so a later change to the stored account or registration
		// id is not seen until a new instance is created.
		_appId = Common.getAppId(context);
		_acctUid = Prefs.getCaUid(context);
		_regId = Prefs.getGcmRegId(context);
	}
	
	/**
	 * Gets the last msg outbox.
	 * 
	 * @return the last msg outbox
	 * @throws Exception
	 *             the exception
	 */
	public List<MsgOutboxInfo.MsgOutbox> getLastMsgOutbox() throws Exception
	{
		TbsMsgrWsServiceHelper tbsMsgrWsServiceHelper = new TbsMsgrWsServiceHelper(_context);
		LinkedHashMap<String, Object> methodParams = new LinkedHashMap<String, Object>();
		methodParams.put("appId", _appId);
		methodParams.put("acctUid", _acctUid);
		methodParams.put("regId", _regId);
		methodParams.put("statusString", _status);
		methodParams.put("count", _count);
		// The last three arguments give the helper the XML root name, the element name and the
		// class each element is mapped into.
		List<MsgOutboxInfo.MsgOutbox> result = tbsMsgrWsServiceHelper.callList("GetLastMsgOutboxForDeviceXML", methodParams, "MsgOutboxInfo", "MsgOutbox", MsgOutboxInfo.MsgOutbox.class);
		return result;
	}
}
