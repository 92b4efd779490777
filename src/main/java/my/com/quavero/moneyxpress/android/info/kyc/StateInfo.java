/*
 * Holds one state with its code and name, plus its country's code and name.
 */
package my.com.quavero.moneyxpress.android.info.kyc;

import java.io.Serializable;

public class StateInfo implements Serializable {
	public class State implements Serializable {
		public String state_code = "";
		public String name = "";
		public String country_code = "";
		public String country_name = "";
	}
}
