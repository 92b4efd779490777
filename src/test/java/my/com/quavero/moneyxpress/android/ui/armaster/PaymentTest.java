/*
 * Tests paying for sent remittances from the list that sentInDecember() returns after signing in
 * and searching 1 to 31 December 2026 with status All. The server returns three rows, and each
 * test clicks one: row 0 is paid with a proof photo, row 1 shows its stored proof, and row 2 has
 * failed and cannot be paid.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.RemittanceMainActivity;

public class PaymentTest extends AppTest {

	private SendTransactionListActivity sentInDecember() {
		MainActivity main = signIn("60123450003", "agent123");
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		SearchTransactionDateActivity dates = openRow(remittance, R.string.mainActionViewSendTransactionList, SearchTransactionDateActivity.class);
		type(dates, R.id.dateFromYearEditText, "2026");
		type(dates, R.id.dateFromMonthEditText, "12");
		type(dates, R.id.dateFromDayEditText, "1");
		type(dates, R.id.dateToYearEditText, "2026");
		type(dates, R.id.dateToMonthEditText, "12");
		type(dates, R.id.dateToDayEditText, "31");
		// All keeps every payment status in the results, so the unpaid, paid and failed rows all
		// appear.
		select(dates, R.id.paymentStatusSpinner, "All");
		click(dates, R.id.btnNext);
		return next(dates, SendTransactionListActivity.class);
	}

	@Test
	public void payAnOutstandingTransactionWithItsProof() throws Exception {
		SendTransactionListActivity list = sentInDecember();
		ListView rows = (ListView) list.findViewById(R.id.endlessListView);
		assertEquals(3, rows.getAdapter().getCount());
		// Row 0 is send_transaction ID 1 on the server, which the later checks look up.
		clickRow(rows, 0);

		SendTransactionPaymentActivity payment = next(list, SendTransactionPaymentActivity.class);
		type(payment, R.id.amountEditText, "300");
		type(payment, R.id.bankInToEditText, "CIMB");
		type(payment, R.id.referenceNoEditText, "REF-901");
		// The details screen leads to the photo screen, and the stored row and payment-1.jpg are
		// checked only after the photo is uploaded.
		click(payment, R.id.btnNext);
		PaymentPhotoActivity photo = next(payment, PaymentPhotoActivity.class);
		takePhoto(photo, R.id.btnTakePhoto1);
		click(photo, R.id.btnUpload);

		assertEquals(text(photo, R.string.paymentPhotoSaveSuccessMessage), toast());
		next(photo, MainActivity.class);
		Map<String, String> paid = server.find("send_transaction", "ID", "1");
		assertEquals("Paid", paid.get("payment_status"));
		assertEquals("REF-901", paid.get("ref_no"));
		assertNotNull(server.files.get("payment-1.jpg"));
	}

	@Test
	public void paidTransactionShowsItsStoredProof() throws Exception {
		SendTransactionListActivity list = sentInDecember();
		clickRow((ListView) list.findViewById(R.id.endlessListView), 1);
		SendTransactionPaymentActivity payment = next(list, SendTransactionPaymentActivity.class);
		// The paid row is reopened without typing anything, and the first image view must show the
		// stored proof.
		click(payment, R.id.btnNext);
		PaymentPhotoActivity photo = next(payment, PaymentPhotoActivity.class);

		assertTrue(imageShown((ImageView) photo.findViewById(R.id.viewImage1)));
	}

	@Test
	public void failedTransactionCanNotBePaid() {
		SendTransactionListActivity list = sentInDecember();
		clickRow((ListView) list.findViewById(R.id.endlessListView), 2);
		assertEquals(text(list, R.string.searchTransactionSendStatusFail), toast());
		// A failed row gives a toast and starts no activity.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void searchDatesAreChecked() {
		// Started directly with an empty Intent, so date checking is tested without a sign-in.
		SearchTransactionDateActivity dates = start(SearchTransactionDateActivity.class, new android.content.Intent());
		type(dates, R.id.dateFromYearEditText, "");
		type(dates, R.id.dateFromMonthEditText, "");
		type(dates, R.id.dateFromDayEditText, "");
		click(dates, R.id.btnNext);
		assertEquals(text(dates, R.string.searchTransactionDateFromBlank), toast());

		// A blank start date is caught first, and a non-numeric year then gives the invalid-date
		// message.
		type(dates, R.id.dateFromYearEditText, "ab");
		click(dates, R.id.btnNext);
		assertEquals(text(dates, R.string.searchTransactionInvalidDateFrom), toast());
	}

}
