/*
 * Holds a member's profile as public fields in the inner Member class, with no behaviour; string
 * fields start as empty strings rather than null, so a field that is never assigned reads as "".
 */
package my.com.quavero.moneyxpress.android.info.member;

import java.io.Serializable;

/**
 * Member Info
 */
public class MemberInfo implements Serializable {
	
	/*
	 * Member class
	 */
	public class Member implements Serializable {
		
		public String business_type = "";
		public String member_no = "";
		public String card_no = "";
		public String phone = "";
		public String phone_country_code = "";
		public String fullname = "";
		/**
		 * The birth date is kept as text, and nothing in this class parses it or checks its
		 * format.
		 */
		public String birth_date_string = "";
		public String ic_no = "";
		public String gender = "";
		public String passport_no = "";
		public String nationality = "";
		public String e_mail = "";
		public String mother_middle_name = "";
		public String add = "";
		public String postcode = "";
		public String city = "";
		public String state = "";
		public String country = "";
		public String title = "";
		public String other_title = "";
		public String occupation_type = "";
		public String position = "";
		public String comp_name = "";
		public String off_add = "";
		public String off_postcode = "";
		public String off_state = "";
		public String off_country = "";
		public String off_phone_country_code = "";
		public String off_phone = "";
		public String off_phone_ext = "";
		public String business_nature = "";
		/**
		 * This is the only numeric field, and it starts at 0.0.
		 */
		public double credit_onhand = 0.0;
	}

}
