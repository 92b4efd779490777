/*
 * Starts screens that no menu opens directly with explicit intents, much as a host would, after
 * signing in through AppTest's helpers. Each test fills fields by id, clicks through the steps and
 * checks the toast and the row the local server stored. The tests cover an airtime request with
 * its payment-slip photo and a two-step logistics registration. They also cover the older
 * exchange-rate list and coming-soon screens, and reading a scan result back from the barcode
 * scanner app.
 */
package my.com.quavero.moneyxpress.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.rensano.android.ui.barcode.BarcodeScanHelper;

import org.junit.Test;

import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.ui.currency.ExchangeRateListActivity;
import my.com.quavero.moneyxpress.android.ui.logistic.ComingSoonActivity;
import my.com.quavero.moneyxpress.android.ui.logistic.RegisterLogistic1Activity;
import my.com.quavero.moneyxpress.android.ui.logistic.RegisterLogistic2Activity;
import my.com.quavero.moneyxpress.android.ui.member.OCRActivity;
import my.com.quavero.moneyxpress.android.ui.mobiletopup.RequestAirtimeActivity;
import my.com.quavero.moneyxpress.android.ui.mobiletopup.RequestAirtimePaymentPhotoActivity;

/** The other screens that no menu opens, started as the host would start them. */
public class HostStartedOtherScreensTest extends AppTest {

	@Test
	public void requestAirtimeWithTheBankInSlip() throws Exception {
		// Signs in as the seeded agent; the server rows checked below belong to that agent's code,
		// A0001.
		MainActivity main = signIn("60123450003", "agent123");
		RequestAirtimeActivity request = start(RequestAirtimeActivity.class, new Intent(main, RequestAirtimeActivity.class));
		type(request, R.id.airtimeEditText, "300");
		// The bank-in date is typed into three fields and saved joined as year/month/day: "2026",
		// "12" and "15" become "2026/12/15".
		type(request, R.id.bankInDateYearEditText, "2026");
		type(request, R.id.bankInDateMonthEditText, "12");
		type(request, R.id.bankInDateDayEditText, "15");
		type(request, R.id.bankInToEditText, "Maybank");
		type(request, R.id.referenceNoEditText, "BANKIN-55");
		// The chosen radio button is saved as the payment_mode text "Online Banking".
		click(request, R.id.radioOnlineBanking);
		click(request, R.id.btnNext);
		RequestAirtimePaymentPhotoActivity slip = next(request, RequestAirtimePaymentPhotoActivity.class);
		// Supplies a picture for the first photo slot; the test only checks that the saved row has
		// a photo.
		takePhoto(slip, R.id.btnTakePhoto1);
		click(slip, R.id.btnRequest);

		assertEquals(text(slip, R.string.paymentPhotoSaveSuccessMessage), toast());
		// Looks up the request row the server stored under the agent's dbcode.
		Map<String, String> saved = server.find("airtime_request", "dbcode", "A0001");
		assertEquals("Online Banking", saved.get("payment_mode"));
		assertEquals("2026/12/15", saved.get("bank_in_date"));
		assertNotNull(saved.get("photo"));
	}

	@Test
	public void registerForLogisticsThenSeeItPending() {
		MainActivity main = signIn("60123450003", "agent123");
		RegisterLogistic1Activity first = start(RegisterLogistic1Activity.class, new Intent(main, RegisterLogistic1Activity.class));
		type(first, R.id.compNameEditText, "Adam Trading");
		type(first, R.id.compBrnEditText, "201901000123");
		type(first, R.id.goodsCatEditText, "Electronics");
		type(first, R.id.shippingContactPersonEditText, "Adam");
		type(first, R.id.shippingContactPersonMobileEditText, "0123450003");
		type(first, R.id.billingContactPersonEditText, "Adam");
		type(first, R.id.billingContactPersonMobileEditText, "0123450003");
		// Next hands on to the second step, which carries the first step's values through to the
		// final save.
		click(first, R.id.btnNext);
		RegisterLogistic2Activity second = next(first, RegisterLogistic2Activity.class);
		type(second, R.id.compAddress1EditText, "8 Jalan Niaga");
		type(second, R.id.compPhoneEditText, "0355550000");
		type(second, R.id.shippingAddress1EditText, "8 Jalan Niaga");
		type(second, R.id.shippingPhoneEditText, "0355550000");
		type(second, R.id.mbiO2OAcctIdEditText, "O2O-778");
		type(second, R.id.emailEditText, "trading@example.com");
		// Only the second step's Register button sends the registration, so both steps' fields are
		// saved together.
		click(second, R.id.btnRegister);

		assertEquals(text(second, R.string.registerLogisticSaveSuccessMessage), toast());
		assertEquals("Adam Trading", server.find("logistic", "dbcode", "A0001").get("comp_name"));
		// Opening the first step again after saving shows the pending-approval status, not an
		// empty form.
		RegisterLogistic1Activity again = start(RegisterLogistic1Activity.class, new Intent(main, RegisterLogistic1Activity.class));
		assertEquals(text(again, R.string.registerLogisticPendingApproval), ((TextView) again.findViewById(R.id.statusTextView)).getText().toString());
	}

	@Test
	public void olderExchangeRateListAndComingSoon() {
		MainActivity main = signIn("60123450003", "agent123");
		ExchangeRateListActivity rates = start(ExchangeRateListActivity.class, new Intent(main, ExchangeRateListActivity.class));
		// The server's seed data holds three exchange rates.
		assertEquals(3, rates.getListAdapter().getCount());

		ComingSoonActivity soon = start(ComingSoonActivity.class, new Intent(main, ComingSoonActivity.class));
		// Only checks that the placeholder screen builds without error.
		assertNotNull(soon.getWindow().getDecorView());
	}

	@Test
	public void scanABarcodeWithTheScannerApp() {
		// Needs no sign-in, so it starts with an empty intent.
		OCRActivity ocr = start(OCRActivity.class, new Intent());
		click(ocr, R.id.btnOCR);
		// The button launches the scanner app through an intent with BarcodeScanHelper.ACTION_SCAN
		// instead of scanning itself.
		Intent scan = shadowOf(ocr).getNextStartedActivity();
		assertEquals(BarcodeScanHelper.ACTION_SCAN, scan.getAction());

		// Feeds back an OK result carrying the scanned number in EXTRA_RESULT; the screen must
		// show it in ocrTextView2.
		shadowOf(ocr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarcodeScanHelper.EXTRA_RESULT, "4000555566667777"));
		assertEquals("4000555566667777", ((TextView) ocr.findViewById(R.id.ocrTextView2)).getText().toString());
	}

}
