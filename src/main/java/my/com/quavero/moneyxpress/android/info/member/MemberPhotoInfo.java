/*
 * Carries one member's photo in the inner MemberPhoto class, keyed by business type and member
 * number.
 */
package my.com.quavero.moneyxpress.android.info.member;

import java.io.Serializable;

/**
 * Member Photo Info
 */
public class MemberPhotoInfo implements Serializable {

	/*
	 * MemberPhoto class
	 */
	public class MemberPhoto implements Serializable {
		
		public String business_type = "";
		public String member_no = "";
		/**
		 * Starts null, unlike the empty strings beside it.
		 */
		public byte[] member_photo = null;
		public String member_photo_base64 = "";
		public String member_photo_filename = "";
		public String member_photo_path = "";
		
	}
	
}
