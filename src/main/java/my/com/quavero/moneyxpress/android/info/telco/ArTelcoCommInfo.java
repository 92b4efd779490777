/*
 * Holds one commission rate row in the inner ArTelcoComm class, keyed by business type, dbcode and
 * telco.
 */
package my.com.quavero.moneyxpress.android.info.telco;

import java.io.Serializable;

/**
 * ArTelcoComm Info
*/
public class ArTelcoCommInfo implements Serializable {
	
	/**
	 * ArTelcoComm class
	 */
	public class ArTelcoComm implements Serializable {
		
		public String business_type = "";
		public String dbcode = "";
		public String telco = "";
		public String comm_rate = "";
		public String comm_rate_uom = "";
	}

}
