/*
 * Holds an account's credit and airtime balances, which start at zero, with empty strings for the
 * text fields.
 */
package my.com.quavero.moneyxpress.android.info.armaster;

import java.io.Serializable;

public class ArmasterCreditInfo implements Serializable {
	public class ArmasterCredit implements Serializable {
		public String business_type = "";
		public String dbcode = "";
		public double credit_onhand = 0;
		public double airtime_onhand = 0;
		
		public String create_user = "";
	}
}
