/*
 * Holds one country's currency entry: buy and sell rates, service and admin charges, a flag image
 * file name, and a Date that starts null.
 */
package my.com.quavero.moneyxpress.android.info.currency;

import java.io.Serializable;
import java.util.Date;

public class ExchangeRateInfo implements Serializable {
	public class ExchangeRate implements Serializable {
		public String country_code = "";
		public String name = "";
		public String currency = "";
		public String currency_desc = "";
		public String country_photo_filename = "";
		public double buy_cur_rate = 0;
		public double sell_cur_rate = 0;
		public double serv_chrg = 0;
		public double admin_chrg = 0;
		public Date cur_transtamp = null;
	}
}
