/*
 * Holds a user's id, password, creation date and edit date in the inner User class; both dates
 * start null.
 */
package my.com.quavero.moneyxpress.android.info.user;

import java.io.Serializable;
import java.util.Date;

/**
 * User Info
 */
public class UserInfo implements Serializable {
	
	/*
	 * User class
	 */
	public class User implements Serializable {
		
		public String user_id = "";
		public String user_pwd = "";
		public Date create_date = null;
		public Date edit_date = null;
	}
}
