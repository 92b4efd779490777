/*
 * Holds a telco's account number, top-up display name and image, and prepaid menu text in the
 * inner Telco class.
 */
package my.com.quavero.moneyxpress.android.info.telco;

import java.io.Serializable;

/**
 * Telco Info
 */
public class TelcoInfo implements Serializable {
	
	/*
	 * Telco class
	 */
	public class Telco implements Serializable {
		
		public String acct_no = "";
		public String topup_display_name = "";
		public String topup_display_image_uri = "";
		/**
		 * There is one text field for each fixed package amount, and each value is a string.
		 */
		public String topup_package_5 = "";
		public String topup_package_10 = "";
		public String topup_package_15 = "";
		public String topup_package_30 = "";
		public String topup_package_50 = "";
		public String topup_package_100 = "";
		public String prepaid_access_menu = "";
	}
}
