/*
 * Holds a logistic company record as public fields in the inner Logistic class; that class is not
 * static, so each instance is made through an enclosing LogisticInfo object, and serializing it
 * writes that outer object too.
 */
package my.com.quavero.moneyxpress.android.info.logistic;

import java.io.Serializable;
import java.util.Date;

public class LogisticInfo implements Serializable {
	
	/**
	 * Logistic class
	 */
	public class Logistic implements Serializable {
	
		public String logistic_code = "";
		public String dbcode = "";
		public String comp_name = "";
		public String comp_brn = "";
		public String goods_cat = "";		
		public String ship_to_ptc = "";
		public String ship_to_ptc_mobile = "";
		public String bill_to_ptc = "";
		public String bill_to_ptc_mobile = "";
		public String comp_add = "";
		public String comp_phone = "";
		public String ship_add = "";
		public String ship_phone = "";
		public String mbi_o2o_acct_id = "";
		public String e_mail = "";
		public String create_user = "";
		public Date create_date = null;
		
	}

}
