/*
 * Holds one remittance send record: sender, receiver country, amounts, payment proof photo, status
 * and log, and the collect and payout amounts returned for it.
 */
package my.com.quavero.moneyxpress.android.info.armaster;

import java.io.Serializable;
import java.util.Date;

public class SendTransactionInfo implements Serializable {
	public class SendTransaction implements Serializable {
		public int ID = 0;
		
		public String payment_status = "";

		public String sender_first_name = "";
		public String sender_middle_name = "";
		public String sender_last_name = "";
		public String sender_mobile = "";
		public String receiver_country = "";
		/**
		 * remit_amount and payment_amount are numbers, while transfer_amount and the return_
		 * fields hold text, so arithmetic on the latter needs parsing; both dates start null.
		 */
		public double remit_amount = 0;
		public String transfer_currency = "";
		public String transfer_amount = "";
		public String payment_photo_filename = "";
		public String payment_photo_path = "";

		public String bank_in_to = "";
		
		public double payment_amount = 0;
		public String ref_no = "";
		public String send_status = "";
		public String send_log = "";
		
		public Date create_date = null;
		public Date payment_date = null;
		
		public String return_collect_amount = "";
		public String return_collect_currency = "";
		public String return_payout_amount = "";
		public String return_payout_currency = "";
	}
}
