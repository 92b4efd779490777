/*
 * Holds one account record as plain public fields: identity and login details, contact, top-up
 * PINs, bank, card and wallet details, remarks, alert thresholds and a markup rate. Text fields
 * start as empty strings and numbers as zero, so unset values read as blank rather than null.
 */
package my.com.quavero.moneyxpress.android.info.armaster;

import java.io.Serializable;
import java.util.Date;

public class ArmasterInfo implements Serializable {
	/**
	 * A non-static inner class: each instance needs an enclosing ArmasterInfo, and serializing it
	 * also writes that object, so both must stay Serializable.
	 */
	public class Armaster implements Serializable {
		public String business_type = "";
		public String distributor = "";
		public String sponsor = "";
		
		public String dbcode = "";
		public String acct_uid = "";
		public String acct_pwd = "";
		public String name = "";
		public String nick_name = "";
		public String device_id = "";
		public String app_pw = "";
		public String ic_no = "";
		public String phone = "";
		public String phone_country_code = "";
		public String mobile_plan = "";
		public String telco = "";
		public String e_mail = "";
		
		public String authorization_code = "";
		public String mobile_topup_pin = "";
		public String remittance_topup_pin = "";
		
		public String bank_name = "";
		public String bank_acc_no = "";
		public String credit_card_no = "";
		public String credit_card_name = "";
		/**
		 * The only field that starts as null, so read it with a null check; the wallet expiry
		 * fields are strings instead.
		 */
		public Date credit_card_expiry_date = null;
		public String credit_card_issue_bank = "";
		public String credit_card_cv = "";
		public String felmo_wallet_id = "";
		public String felmo_wallet_expdt = "";
		public String finexus_wallet_id = "";
		public String finexus_wallet_expdt = "";
		public String hot_wallet_id = "";
		public String hot_wallet_expdt = "";

		public String remark1 = "";
		public String remark2 = "";
		public String remark3 = "";
		
		public String user_type = "";
		
		public String app_background_photo_path = "";
		
		public double low_credit_alert = 0;
		public double remind_airtime_alert = 0;
		
		public double airtime_markup_rate = 0;
		
		public String create_user = "";
	}
}
