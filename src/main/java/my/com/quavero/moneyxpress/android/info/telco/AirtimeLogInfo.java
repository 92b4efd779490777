/*
 * Records one airtime transaction in the inner AirtimeLog class: the amounts, the commission, and
 * the airtime balances of the from and to dbcodes before and after the transaction, plus who
 * created it.
 */
package my.com.quavero.moneyxpress.android.info.telco;

import java.io.Serializable;
import java.util.Date;

/**
 * AirtimeLog Info
 */
public class AirtimeLogInfo implements Serializable {

	/**
	 * AirtimeLog class
	 */
	public class AirtimeLog implements Serializable {
		
		public int ID = 0;
		public String business_type = "";
		public String action = "";
		public String telco = "";
		public String prod_code = "";
		public String bill_no = "";
		public double amount = 0.00;
		public double local_amount = 0.00;
		public double airtime = 0.00;
		public double comm_amount = 0.00;
		public double local_comm_amount = 0.00;
		/**
		 * A text field beside the numeric comm_amount; nothing in this class keeps the two equal.
		 */
		public String comm_amount2 = "";
		public String dbcode_from = "";
		public double dbcode_from_airtime_before = 0.00;
		/**
		 * Each balance has a double and a text twin ending in 2, and the two are set separately.
		 */
		public String dbcode_from_airtime_before2 = "";
		public double dbcode_from_airtime_after = 0.00;
		public String dbcode_from_airtime_after2 = "";
		public String dbcode_subscriber_to = "";
		public double dbcode_to_airtime_before = 0.00;
		public String dbcode_to_airtime_before2 = "";
		public double dbcode_to_airtime_after = 0.00;
		public String dbcode_to_airtime_after2 = "";
		public String create_user = "";
		public Date create_date = null;
		
	}
	
}
