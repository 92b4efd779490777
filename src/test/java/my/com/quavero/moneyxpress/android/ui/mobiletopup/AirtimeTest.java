/*
 * Exercises airtime as several users against the test server: mobile top-up through the telco,
 * package, phone, preview and PIN screens. It also covers a fixed package against a typed amount,
 * and refusals for a wrong PIN, too little airtime, a repeat within ten minutes and an agent
 * without a telco account. Further tests cover an airtime transfer to a sponsored agent and the
 * airtime log. Balances are read from airtime_onhand in armaster_credit, so the expected numbers
 * follow from the server's starting data: agent A0001 holds 500.00 and retail R0001 holds 20.00,
 * as the transfer test shows.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.telco.TelcoBLL;
import my.com.quavero.moneyxpress.android.info.telco.AirtimeLogInfo;
import my.com.quavero.moneyxpress.android.info.telco.TelcoInfo;
import my.com.quavero.moneyxpress.android.ui.AirtimeMainActivity;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SponsorAgentListActivity;

public class AirtimeTest extends AppTest {

	@Test
	public void topUpASubscriberOnceInTenMinutes() throws Exception {
		MainActivity main = signIn("60123450003", "agent123");
		AirtimeMainActivity airtime = openRow(main, R.string.airtimeListTitle, AirtimeMainActivity.class);
		TelcoListActivity telcos = openRow(airtime, R.string.mobileTopupListTitle, TelcoListActivity.class);
		assertEquals(2, telcos.getListAdapter().getCount());
		// The telco list is also kept locally: TelcoBLL returns the same two entries, with account
		// L_DIGI01 first.
		List<TelcoInfo.Telco> cached = new TelcoBLL(telcos).getAllTelco();
		assertEquals(2, cached.size());
		assertEquals("L_DIGI01", cached.get(0).acct_no);

		telcos.getListView().performItemClick(null, 0, 0);
		settle();
		PackageListActivity packages = next(telcos, PackageListActivity.class);
		// The first telco offers five packages. Row 1 has a fixed amount and goes straight to the
		// phone screen, whereas row 4 (next test) asks for an amount first.
		assertEquals(5, packages.getListAdapter().getCount());
		packages.getListView().performItemClick(null, 1, 1);
		settle();
		MobileTopUpActivity phone = next(packages, MobileTopUpActivity.class);
		type(phone, R.id.phoneEditText, "0129876543");
		click(phone, R.id.btnNext);
		MobileTopUpPreviewActivity preview = next(phone, MobileTopUpPreviewActivity.class);
		click(preview, R.id.btnNext);
		MobileTopUpPinActivity pin = next(preview, MobileTopUpPinActivity.class);
		type(pin, R.id.mobileTopUpPinEditText, "333333");
		click(pin, R.id.btnNext);

		assertEquals(text(pin, R.string.mobileTopupSaveSuccessMessage), toast());
		// 500.00 less the package leaves 490.00, so the package at row 1 costs 10.00 of airtime.
		// The log row keyed by the subscriber's phone records the action and a 0.30 commission.
		assertEquals("490.00", server.find("armaster_credit", "dbcode", "A0001").get("airtime_onhand"));
		Map<String, String> log = server.find("airtime_log", "dbcode_subscriber_to", "0129876543");
		assertEquals("TOPUP SUBSCRIBER", log.get("action"));
		assertEquals("0.30", log.get("comm_amount"));

		// Restarting the PIN screen with the same intent repeats the same phone number and
		// package. The second top-up within ten minutes is refused, and the reason appears in
		// statusTextView, not as a toast.
		MobileTopUpPinActivity again = start(MobileTopUpPinActivity.class, pin.getIntent());
		type(again, R.id.mobileTopUpPinEditText, "333333");
		click(again, R.id.btnNext);
		assertEquals("Not allowed to topup same phone number with same package amount within 10 minutes. Please try again after 10 minutes.",
				((TextView) again.findViewById(R.id.statusTextView)).getText().toString());
	}

	@Test
	public void otherAmountIsRoundedToWholeRinggit() {
		MainActivity main = signIn("60123450003", "agent123");
		AirtimeMainActivity airtime = openRow(main, R.string.airtimeListTitle, AirtimeMainActivity.class);
		TelcoListActivity telcos = openRow(airtime, R.string.mobileTopupListTitle, TelcoListActivity.class);
		telcos.getListView().performItemClick(null, 0, 0);
		settle();
		PackageListActivity packages = next(telcos, PackageListActivity.class);
		packages.getListView().performItemClick(null, 4, 4);
		settle();
		MobileTopUpAmountActivity amount = next(packages, MobileTopUpAmountActivity.class);
		// The typed amount is rounded to whole ringgit: 0.4 rounds to 0 and is refused as blank,
		// while 12.6 rounds to 13, which is passed on as the parentPackage extra.
		type(amount, R.id.amountEditText, "0.4");
		click(amount, R.id.btnNext);
		assertEquals(text(amount, R.string.mobileTopupAmountBlank), toast());

		type(amount, R.id.amountEditText, "12.6");
		click(amount, R.id.btnNext);
		assertEquals("13", next(amount, MobileTopUpActivity.class).getIntent().getStringExtra("parentPackage"));
	}

	@Test
	public void topUpRefusalsOfPinAndAirtime() {
		MainActivity main = signIn("60123450004", "retail123");
		// The PIN screen is started directly with the extras the earlier screens would set: a 30
		// package on L_DIGI01 for phone 0125550000.
		Intent intent = new Intent(main, MobileTopUpPinActivity.class).putExtra("parentPackage", "30").putExtra("parentAcctNo", "L_DIGI01")
				.putExtra("parentTelco", "DIGI Prepaid").putExtra("parentPhone", "0125550000");
		MobileTopUpPinActivity pin = start(MobileTopUpPinActivity.class, intent);
		type(pin, R.id.mobileTopUpPinEditText, "000000");
		click(pin, R.id.btnNext);
		assertEquals(text(pin, R.string.topUpCardHolderIncorrectTopUpPin), toast());

		// After a wrong PIN is refused, the retail user's right PIN reaches the airtime check.
		// With 20.00 on hand, below 30, the top-up is refused and the balance stays unchanged.
		type(pin, R.id.mobileTopUpPinEditText, "444444");
		click(pin, R.id.btnNext);
		assertEquals(text(pin, R.string.mobileTopUpAgentAirtimeNotSufficient), toast());
		assertEquals("20.00", server.find("armaster_credit", "dbcode", "R0001").get("airtime_onhand"));
	}

	@Test
	public void agentWithoutATelcoAccountIsTold() {
		// This user has no telco account, so opening the telco list shows the not-available toast.
		MainActivity main = signIn("60123450007", "amir123");
		AirtimeMainActivity airtime = openRow(main, R.string.airtimeListTitle, AirtimeMainActivity.class);
		openRow(airtime, R.string.mobileTopupListTitle, TelcoListActivity.class);
		assertEquals("Mobile Top Up feature is not available for this agent.", toast());
	}

	@Test
	public void transferAirtimeToASponsoredAgent() {
		MainActivity main = signIn("60123450003", "agent123");
		AirtimeMainActivity airtime = openRow(main, R.string.airtimeListTitle, AirtimeMainActivity.class);
		SponsorAgentListActivity agents = openRow(airtime, R.string.transferAgentAirtimeListTitle, SponsorAgentListActivity.class);
		ListView rows = (ListView) agents.findViewById(R.id.endlessListView);
		// Three sponsored agents are listed, and row 0 is R0001, whose balance receives the
		// transfer.
		assertEquals(3, rows.getAdapter().getCount());
		clickRow(rows, 0);

		TransferAgentAirtimeActivity transfer = next(agents, TransferAgentAirtimeActivity.class);
		type(transfer, R.id.transferAirtimeEditText, "50");
		type(transfer, R.id.mobileTopUpPinEditText, "333333");
		click(transfer, R.id.btnNext);
		assertEquals(text(transfer, R.string.transferAgentTransferAirtimeSaveSuccessMessage), toast());
		// The 50 moves from A0001 to R0001: 500.00 becomes 450.00 and 20.00 becomes 70.00.
		assertEquals("450.00", server.find("armaster_credit", "dbcode", "A0001").get("airtime_onhand"));
		assertEquals("70.00", server.find("armaster_credit", "dbcode", "R0001").get("airtime_onhand"));

		// Pressing Next again with the same collector and amount within ten minutes is refused
		// with a toast.
		click(transfer, R.id.btnNext);
		assertEquals("Not allowed to transfer same collector with same transfer amount within 10 minutes. Please try again after 10 minutes.", toast());
	}

	@Test
	public void airtimeLogShowsWhatTheUserMade() {
		MainActivity main = signIn("60123450003", "agent123");
		SearchAirtimeLogDateActivity dates = openRow(main, R.string.mainActionViewAirtimeLogList, SearchAirtimeLogDateActivity.class);
		// The range runs from the 1st to the 7th of the same month inclusive, and the server holds
		// two log rows for this user in it; item 0 is the transfer.
		type(dates, R.id.dateFromYearEditText, "2026");
		type(dates, R.id.dateFromMonthEditText, "12");
		type(dates, R.id.dateFromDayEditText, "1");
		type(dates, R.id.dateToYearEditText, "2026");
		type(dates, R.id.dateToMonthEditText, "12");
		type(dates, R.id.dateToDayEditText, "7");
		click(dates, R.id.btnNext);

		AirtimeLogListActivity log = next(dates, AirtimeLogListActivity.class);
		ListView rows = (ListView) log.findViewById(R.id.endlessListView);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("TRANSFER AIRTIME", ((AirtimeLogInfo.AirtimeLog) rows.getAdapter().getItem(0)).action);
		// Opening the log starts no further screen.
		assertNull(shadowOf(log).getNextStartedActivity());
	}

}
