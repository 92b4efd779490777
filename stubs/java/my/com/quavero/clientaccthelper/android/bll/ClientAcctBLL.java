/*
 * Stand-in for the company sign-in service (not rebuilt): any non-blank company uid signs in, a
 * blank one gets no account. The web-service URLs handed back point at the server named by the
 * system property "clientacct.server" (default: the replacement server on this machine); the
 * company web service's keeps the "_wsver_" placeholder that the app fills in.
 */
package my.com.quavero.clientaccthelper.android.bll;

import java.util.HashMap;
import java.util.Map;

import my.com.quavero.clientaccthelper.android.info.ClientAcctInfo;

public class ClientAcctBLL {

	public static final String SERVER_PROPERTY = "clientacct.server";
	public static final String DEFAULT_SERVER = "http://localhost:8099";

	public ClientAcctInfo login(String clientId, String acctUid, String acctPwd, String loginType) throws Exception {
		if (acctUid == null || acctUid.trim().length() == 0) {
			return null;
		}
		Map<String, String> loginMisc = new HashMap<String, String>();
		loginMisc.put("StockListBatchCount", "30");
		loginMisc.put("RegDevice", "true");
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		return new ClientAcctInfo(acctUid.trim(), acctPwd, server + "/carserws/_wsver_", server + "/tbsmsgr", loginMisc);
	}

}
