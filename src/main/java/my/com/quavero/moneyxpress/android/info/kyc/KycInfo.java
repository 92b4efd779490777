/*
 * Holds one customer's remittance identity record as flat public string fields: sender identity
 * and passport, address and purpose, then, in the sections marked below, beneficiary, occupation
 * and employer, and source of fund. Every field starts as an empty string, so unset values read as
 * blank rather than null.
 */
package my.com.quavero.moneyxpress.android.info.kyc;

import java.io.Serializable;

public class KycInfo implements Serializable {
	public class Kyc implements Serializable {
		public String business_type = "";
		public String kyc_id = "";
		public String kyc_no = "";
		public String phone = "";
		public String phone_country_code = "";
		public String first_name = "";
		public String middle_name = "";
		public String last_name = "";
		/**
		 * fullname sits beside the first, middle and last names, but nothing here derives it, so
		 * whoever fills the record keeps them consistent; the beneficiary name fields work the
		 * same way.
		 */
		public String fullname = "";
		public String gender = "";
		public String ic_no = "";
		public String passport_no = "";
		public String remit_country = "";
		public String add = "";
		public String address = "";
		public String state = "";
		public String country = "";
		public String city = "";
		public String postcode = "";
		public String passport_issue_country = "";
		public String nationality = "";
		public String remittance_purpose = "";
		/**
		 * Dates are kept as strings, so their format is whatever the writer used; nothing here
		 * parses or checks them.
		 */
		public String birth_date_string = "";
		public String passport_issue_date_string = "";
		public String passport_expiry_date_string = "";

		// -----------------Beneficiary Info---------------------
		public String beneficiary_sno = "";
		public String beneficiary_firstname = "";
		public String beneficiary_middlename = "";
		public String beneficiary_lastname = "";
		public String beneficiary_fullname = "";
		public String beneficiary_nationality = "";
		public String beneficiary_relationship = "";
		public String payment_mode = "";
		public String beneficiary_add = "";
		public String beneficiary_phone = "";
		public String beneficiary_agent_name = "";
		public String beneficiary_bank_name = "";
		public String beneficiary_bank_branch = "";
		public String beneficiary_bank_branch_id = "";
		public String beneficiary_bank_id = "";
		public String bank_acct_no = "";
		public String payout_agent_id = "";
		public String locationid = "";

		// -----------------OCCUPATION/EMPLOYER INFO---------------------
		public String occupation = "";
		public String customer_type = "";
		public String employer_name = "";
		public String employer_type = "";

		// -----------------SOURCE OF FUND---------------------
		public String fund_source = "";
	}
}
