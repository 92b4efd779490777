/*
 * Holds a telco's display name, image URI and commission rate, with its unit, in the inner
 * TelcoComm class.
 */
package my.com.quavero.moneyxpress.android.info.telco;

import java.io.Serializable;

/**
 * TelcoComm Info
 */
public class TelcoCommInfo implements Serializable {
	
	/*
	 * TelcoComm class
	 */
	public class TelcoComm implements Serializable {
		
		public String telco_name = "";
		public String telco_image_uri = "";
		public String comm_rate = "";
		public String comm_rate_uom = "";
	}
}
