/*
 * Carries the response code, description and approval code returned for a fund transfer, all as
 * strings.
 */
package my.com.quavero.moneyxpress.android.info.armaster;

import java.io.Serializable;

public class TransferFundInfo implements Serializable {
	public class TransferFund implements Serializable {
		public String responseCode = "";
		public String responseDesription = "";
		public String approvalCode = "";
	}
}
