/*
 * Holds one city with its code and name, plus the codes and names of its state and country.
 */
package my.com.quavero.moneyxpress.android.info.kyc;

import java.io.Serializable;

public class CityInfo implements Serializable {
	public class City implements Serializable {
		public String city_code = "";		
		public String name = "";

		public String state_code = "";
		public String state_name = "";
		
		public String country_code = "";
		public String country_name = "";
	}
}
