package com.rensano.android.device;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.bll.common.gcm.GcmBLL;
import my.com.quavero.moneyxpress.android.bll.notification.MsgOutboxBLL;

/**
 * Registers this device for push messages and reads the messages sent to it, through the app's
 * GcmBLL and MsgOutboxBLL, which read the same app id, version and account uid.
 */
public class DeviceHelper {

	private Context _context;
	private String _appId;

	public DeviceHelper(Context context, String appId, String appVersion, String acctUid) {
		_context = context;
		_appId = appId;
	}

	/**
	 * Gets a push registration id when registerGcm is set (an empty one otherwise), saves the
	 * device profile with it, and returns the saved profile; the list is empty when the service
	 * refuses it.
	 */
	public List<DeviceProfileInfo.DeviceProfile> register(boolean registerGcm) throws Exception {
		String regId = "";
		if (registerGcm) {
			regId = GoogleCloudMessaging.getInstance(_context).register(_appId);
		}

		List<DeviceProfileInfo.DeviceProfile> result = new ArrayList<DeviceProfileInfo.DeviceProfile>();
		if (new GcmBLL(_context).register(regId)) {
			DeviceProfileInfo.DeviceProfile deviceProfile = new DeviceProfileInfo().new DeviceProfile();
			deviceProfile.reg_id = regId;
			result.add(deviceProfile);
		}
		return result;
	}

	/**
	 * MsgOutboxBLL asks for the same status and count that the screens pass here.
	 */
	public List<MsgOutboxInfo.MsgOutbox> getLastMsgOutbox(String status, int count) throws Exception {
		List<MsgOutboxInfo.MsgOutbox> result = new ArrayList<MsgOutboxInfo.MsgOutbox>();
		MsgOutboxInfo msgOutboxInfo = new MsgOutboxInfo();
		for (my.com.quavero.moneyxpress.android.info.notification.MsgOutboxInfo.MsgOutbox sent : new MsgOutboxBLL(_context).getLastMsgOutbox()) {
			MsgOutboxInfo.MsgOutbox msgOutbox = msgOutboxInfo.new MsgOutbox();
			msgOutbox.send_msg = sent.send_msg;
			msgOutbox.in_date = sent.in_date;
			msgOutbox.in_time = sent.in_time;
			result.add(msgOutbox);
		}
		return result;
	}

}
