/*
 * Holds a numeric credit_maa value for a distributor and business type, plus the creating user.
 */
package my.com.quavero.moneyxpress.android.info.distributor;

import java.io.Serializable;

public class DistributorCreditInfo implements Serializable {
	public class DistributorCredit implements Serializable {
		public String business_type = "";
		public String distributor = "";
		public double credit_maa = 0;
		
		public String create_user = "";
	}
}
