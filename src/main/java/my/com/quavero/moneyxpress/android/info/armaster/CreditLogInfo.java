/*
 * Records one credit movement between a source and a target account, with the balances before and
 * after on each side.
 */
package my.com.quavero.moneyxpress.android.info.armaster;

import java.io.Serializable;
import java.util.Date;

public class CreditLogInfo implements Serializable {
	public class CreditLog implements Serializable {
		public String business_type = "";				
		public String action = "";

		/**
		 * Each numeric value has a String twin named with a trailing 2; nothing here keeps the
		 * pair in step, so whoever fills one must set both.
		 */
		public double credit = 0;
		public String credit2 = "";
		public double amount = 0;
		public String amount2 = "";
		
		public String dbcode_from = "";
		public double dbcode_from_credit_before = 0;
		public String dbcode_from_credit_before2 = "";
		public double dbcode_from_credit_after = 0;
		public String dbcode_from_credit_after2 = "";

		public String dbcode_member_to = "";
		public double dbcode_to_credit_before = 0;
		public String dbcode_to_credit_before2 = "";
		public double dbcode_to_credit_after = 0;
		public String dbcode_to_credit_after2 = "";
		
		public String create_user = "";
		public Date create_date = null;
	}
}
