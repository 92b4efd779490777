/*
 * Holds a telco's bill payment service charges in the inner BillPaymentCharge class, with the unit
 * kept apart from the two amounts.
 */
package my.com.quavero.moneyxpress.android.info.telco;

import java.io.Serializable;

/**
 * BillPaymentCharge Info
*/
public class BillPaymentChargeInfo implements Serializable {
	
	/**
	 * BillPaymentCharge class
	 */
	public class BillPaymentCharge implements Serializable {
		
		public String telco = "";
		public double tl_serv_chrg = 0.00;
		public double dbcode_entitle_serv_chrg = 0.00;
		public String serv_chrg_uom = "";
	}

}
