/*
 * Holds the values returned by a bill payment inquiry: product code, bill number, transaction id,
 * fee, amount, and a result code with its description, all as strings.
 */
package my.com.quavero.moneyxpress.android.info.finnetbiller;

import java.io.Serializable;

public class BillPaymentInquiryInfo implements Serializable {
	public class BillPaymentInquiry implements Serializable {
		public String business_type = "";
		
		public String return_prod_code = "";
		public String return_bill_no = "";
		public String return_bit61 = "";
		public String return_tran_id = "";
		public String return_fee_amount = "";
		public String return_amount = "";
		public String return_result_code = "";
		public String return_result_desc = "";
	}

}
