/*
 * Holds one outgoing message and its status in the inner MsgOutbox class.
 */
package my.com.quavero.moneyxpress.android.info.notification;

import java.io.Serializable;
import java.util.Date;

/**
 * MsgOutbox Info
 */
public class MsgOutboxInfo implements Serializable {
	
	/*
	 * MsgOutbox class
	 */
	public class MsgOutbox implements Serializable {
		
		public String send_msg = "";
		/**
		 * The date and the time are held apart, with the time kept as text.
		 */
		public Date in_date = null;
		public String in_time = "";
		public String status = "";
	}
}
