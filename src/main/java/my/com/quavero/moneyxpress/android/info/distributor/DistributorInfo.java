/*
 * Holds a distributor's name, business type, distributor field and creating user, all defaulting
 * to empty strings.
 */
package my.com.quavero.moneyxpress.android.info.distributor;

import java.io.Serializable;

public class DistributorInfo implements Serializable {
	public class Distributor implements Serializable {
		public String business_type = "";
		public String distributor = "";
		public String name = "";
		public String create_user = "";
	}
}
