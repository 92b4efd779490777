/*
 * Pays bills as the agent against the test server. A Malaysian bill goes through a service list,
 * an account and amount screen, a preview and a PIN screen. An Indonesian prepaid bill goes
 * through an inquiry, an amount screen and a PIN screen. Each payment is checked by its
 * airtime_log row, found by bill number, and the Malaysian one also by the agent's airtime
 * balance. The last test edits the server's commission data before the inquiry, then checks the
 * total shown on the amount screen.
 */
package my.com.quavero.moneyxpress.android.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.ui.BillPaymentMainActivity;
import my.com.quavero.moneyxpress.android.ui.IndonesiaServiceMainActivity;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.OtherServiceMainActivity;
import my.com.quavero.moneyxpress.android.ui.RemittanceMainActivity;
import my.com.quavero.moneyxpress.android.ui.finnetbiller.PLNPrepaid1Activity;
import my.com.quavero.moneyxpress.android.ui.finnetbiller.PLNPrepaid2Activity;
import my.com.quavero.moneyxpress.android.ui.finnetbiller.PLNPrepaid3Activity;

public class BillPaymentTest extends AppTest {

	@Test
	public void payAMalaysianBillWithItsServiceCharge() {
		MainActivity main = signIn("60123450003", "agent123");
		BillPaymentMainActivity bills = openRow(main, R.string.billPayment, BillPaymentMainActivity.class);
		ServiceListActivity services = openRow(bills, R.string.otherServiceMalaysia, ServiceListActivity.class);
		// Two Malaysian services are listed, and row 0 is the one the log later names TNB
		// Electricity.
		assertEquals(2, services.getListAdapter().getCount());
		services.getListView().performItemClick(null, 0, 0);
		settle();

		ServiceBillPaymentActivity bill = next(services, ServiceBillPaymentActivity.class);
		type(bill, R.id.acctNoEditText, "220012345678");
		type(bill, R.id.amountEditText, "100");
		click(bill, R.id.btnNext);
		ServiceBillPaymentPreviewActivity preview = next(bill, ServiceBillPaymentPreviewActivity.class);
		// The preview shows a 1.00 service charge on a 100 bill.
		assertTrue(((TextView) preview.findViewById(R.id.serviceChargeTextView)).getText().toString().contains("1.00"));
		click(preview, R.id.btnNext);
		ServiceBillPaymentPinActivity pin = next(preview, ServiceBillPaymentPinActivity.class);
		type(pin, R.id.mobileTopUpPinEditText, "333333");
		click(pin, R.id.btnNext);

		assertEquals(text(pin, R.string.serviceBillPaymentSaveSuccessMessage), toast());
		Map<String, String> log = server.find("airtime_log", "bill_no", "220012345678");
		assertEquals("PAY BILL", log.get("action"));
		assertEquals("TNB Electricity", log.get("telco"));
		// Both the amount and the charge come off the airtime: 500.00 − 101.00 = 399.00.
		assertEquals("399.00", server.find("armaster_credit", "dbcode", "A0001").get("airtime_onhand"));
	}

	/** Signs in as an agent and opens the Indonesian prepaid bill inquiry. */
	private static PLNPrepaid1Activity openPrepaidInquiry() {
		MainActivity main = signIn("60123450003", "agent123");
		// The prepaid inquiry is reached through the remittance list, then the other-services row,
		// then the Indonesia row.
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		OtherServiceMainActivity other = openRow(remittance, R.string.finnetBiller, OtherServiceMainActivity.class);
		IndonesiaServiceMainActivity indonesia = openRow(other, R.string.otherServiceIndonesia, IndonesiaServiceMainActivity.class);
		return openRow(indonesia, R.string.indonesiaPLNPrepaid, PLNPrepaid1Activity.class);
	}

	@Test
	public void payAnIndonesianPrepaidBill() {
		PLNPrepaid1Activity inquiry = openPrepaidInquiry();
		// The inquiry for this bill number fails with the inquiry-fail toast, and the same screen
		// takes the second, valid number.
		type(inquiry, R.id.billNoEditText, "000000000000");
		click(inquiry, R.id.btnNext);
		assertEquals(text(inquiry, R.string.plnPrepaidInquiryFailMessage), toast());

		type(inquiry, R.id.billNoEditText, "531234567890");
		click(inquiry, R.id.btnNext);
		PLNPrepaid2Activity amount = next(inquiry, PLNPrepaid2Activity.class);
		// The amount screen keeps the inquiry's title, while the PIN screen shows "PLN Prepaid".
		assertEquals(inquiry.getTitle(), amount.getTitle());
		type(amount, R.id.amountEditText, "100000");
		click(amount, R.id.btnNext);
		PLNPrepaid3Activity pay = next(amount, PLNPrepaid3Activity.class);
		assertEquals("PLN Prepaid", pay.getTitle().toString());
		type(pay, R.id.mobileTopUpPinEditText, "333333");
		click(pay, R.id.btnNext);

		assertEquals(text(pay, R.string.mobileTopupSaveSuccessMessage), toast());
		Map<String, String> log = server.find("airtime_log", "bill_no", "531234567890");
		// The log marks the payment as a finnet business with product code 070002, the same code
		// the next test uses to find the commission row.
		assertEquals("finnet", log.get("business_type"));
		assertEquals("070002", log.get("prod_code"));
	}

	@Test
	public void aCommissionInAnotherUnitLeavesTheInquiryFeeInTheTotal() {
		// The commission row is changed before the inquiry opens so that the flow reads the %
		// unit. The total then stays 100000 plus a 2500 inquiry fee, which gives 102500.
		server.find("ar_telco_comm", "telco", "070002").put("comm_rate_uom", "%");
		PLNPrepaid1Activity inquiry = openPrepaidInquiry();
		type(inquiry, R.id.billNoEditText, "531234567890");
		click(inquiry, R.id.btnNext);
		PLNPrepaid2Activity amount = next(inquiry, PLNPrepaid2Activity.class);
		type(amount, R.id.amountEditText, "100000");
		click(amount, R.id.btnNext);
		assertEquals("102500", ((TextView) amount.findViewById(R.id.totalForexAmountTextView)).getText().toString());
	}

}
