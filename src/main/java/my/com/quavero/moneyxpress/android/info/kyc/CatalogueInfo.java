/*
 * Holds one lookup entry as a value, an additional value and a data string, all empty by default.
 */
package my.com.quavero.moneyxpress.android.info.kyc;

import java.io.Serializable;

public class CatalogueInfo implements Serializable {
	public class Catalogue implements Serializable {
		public String value = "";
		public String additional_value = "";
		public String data = "";
	}
}
