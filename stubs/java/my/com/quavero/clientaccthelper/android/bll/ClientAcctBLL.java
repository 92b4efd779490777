/*
 * Stand-in for the company sign-in service (not rebuilt): any non-blank company uid signs in, a
 * blank one gets no account. The web-service URL handed back comes from the system property
 * "clientacct.ws.url" (default: the replacement server on this machine) and keeps the "_wsver_"
 * placeholder that the app fills in.
 */
package my.com.quavero.clientaccthelper.android.bll;

import java.util.HashMap;
import java.util.Map;

import my.com.quavero.clientaccthelper.android.info.ClientAcctInfo;

public class ClientAcctBLL {

	public static final String WS_URL_PROPERTY = "clientacct.ws.url";
	public static final String DEFAULT_WS_URL = "http://localhost:8099/carserws/_wsver_";

	public ClientAcctInfo login(String clientId, String acctUid, String acctPwd, String loginType) throws Exception {
		if (acctUid == null || acctUid.trim().length() == 0) {
			return null;
		}
		Map<String, String> loginMisc = new HashMap<String, String>();
		loginMisc.put("StockListBatchCount", "30");
		loginMisc.put("RegDevice", "true");
		return new ClientAcctInfo(acctUid.trim(), acctPwd, System.getProperty(WS_URL_PROPERTY, DEFAULT_WS_URL), loginMisc);
	}

}
