/*
 * Stand-in for the company sign-in library (not available): the company account that a sign-in
 * returns, with the web-service URL the app then talks to.
 */
package my.com.quavero.clientaccthelper.android.info;

import java.util.Map;

public class ClientAcctInfo {

	public String acct_uid = "";
	public String acct_pwd = "";

	private String _tbsErpWsUrl;
	private String _tbsMsgrWsUrl;
	private Map<String, String> _loginMisc;

	public ClientAcctInfo(String acctUid, String acctPwd, String tbsErpWsUrl, String tbsMsgrWsUrl, Map<String, String> loginMisc) {
		acct_uid = acctUid;
		acct_pwd = acctPwd;
		_tbsErpWsUrl = tbsErpWsUrl;
		_tbsMsgrWsUrl = tbsMsgrWsUrl;
		_loginMisc = loginMisc;
	}

	public String getEncKey() {
		return "";
	}

	public String getEncIv() {
		return "";
	}

	public boolean getEncData() {
		return false;
	}

	public String getTbsErpWsUrl() {
		return _tbsErpWsUrl;
	}

	public String getTbsMsgrWsUrl() {
		return _tbsMsgrWsUrl;
	}

	public String getLoginMiscKeyValue(String key) {
		String value = _loginMisc.get(key);
		return value == null ? "" : value;
	}

}
