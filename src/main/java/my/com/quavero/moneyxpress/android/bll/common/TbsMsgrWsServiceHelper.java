package my.com.quavero.moneyxpress.android.bll.common;

import android.content.Context;

import my.com.quavero.moneyxpress.android.preferences.Prefs;

/**
 * Calls an operation of the messaging web service, in the same way as the company web service.
 */
public class TbsMsgrWsServiceHelper extends CarserWsServiceHelper {

	public TbsMsgrWsServiceHelper(Context context) {
		super(Prefs.getCaGcmWsUrl(context));
	}

}
