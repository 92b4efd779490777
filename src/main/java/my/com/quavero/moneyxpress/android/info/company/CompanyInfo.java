/*
 * Holds one company branch profile: names, slogan, registration and outlet numbers, address, phone
 * and fax lines, e-mail, web address, intro texts and image paths.
 */
package my.com.quavero.moneyxpress.android.info.company;

import java.io.Serializable;
import java.util.Date;

public class CompanyInfo implements Serializable {
	public class Company implements Serializable {
		public String comp_code = "";
		public String company = "";
		public String short_name = "";
		public String branch_code = "";
		public String branch_desc = "";
		public String slogan = "";
		
		public String brno = "";
		public String outlet_no = "";
		public String add1 = "";
		public String add2 = "";
		public String add3 = "";
		public String add4 = "";
		public String postcode = "";
		public String city = "";
		/**
		 * City and state each appear as a code and a display name, so the two must be changed
		 * together to stay consistent.
		 */
		public String city_name = "";
		public String state = "";
		public String state_name = "";
	
		public String phone_off1 = "";
		public String phone_ext1 = "";
		public String phone_off2 = "";
		public String phone_ext2 = "";
		public String phone_mobile = "";
		public String fax = "";
	
		public String e_mail = "";
		public String url = "";
		public String co_intro = "";
		public String co_overview = "";
		public String logo_path = "";
		public String pic_path1 = "";
		
		/**
		 * Both dates stay null until set.
		 */
		public Date create_date = null;
		public Date edit_date = null;
	}
}
