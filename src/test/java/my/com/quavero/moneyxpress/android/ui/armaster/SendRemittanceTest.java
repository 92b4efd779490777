/*
 * Walks the four-step send-remittance flow as the agent: pick the first KYC customer, choose an
 * amount, review the charges, then pay. toChargesStep and toPayStep share the first steps and
 * assert the rate and charges along the way, so every test checks them as well. The outcome is
 * read from the server's send_transaction and wallet tables.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.RemittanceMainActivity;

public class SendRemittanceTest extends AppTest {

	/** From the main menu to the charges step, for RM500 to the seeded customer's first beneficiary. */
	private SendTransaction3Activity toChargesStep(MainActivity main) {
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		SearchKycListActivity kycs = openRow(remittance, R.string.mainActionSendTransaction, SearchKycListActivity.class);
		clickRow((ListView) kycs.findViewById(R.id.endlessListView), 0);

		SendTransaction2Activity amount = next(kycs, SendTransaction2Activity.class);
		// contains is used because the rate text may hold more than the number.
		assertTrue(((TextView) amount.findViewById(R.id.currencyRateTextView)).getText().toString().contains("3350.5"));
		click(amount, R.id.btnRM500);
		click(amount, R.id.btnNext);

		SendTransaction3Activity charges = next(amount, SendTransaction3Activity.class);
		assertEquals("10.00", ((TextView) charges.findViewById(R.id.serviceChargeTextView)).getText().toString().trim());
		assertEquals("488.00", ((TextView) charges.findViewById(R.id.balanceTextView)).getText().toString().trim());
		return charges;
	}

	private SendTransaction4Activity toPayStep(MainActivity main) {
		SendTransaction3Activity charges = toChargesStep(main);
		click(charges, R.id.btnNext);
		return next(charges, SendTransaction4Activity.class);
	}

	@Test
	public void sendRemittanceFromTheWalletAfterALowBalance() {
		MainActivity main = signIn("60123450003", "agent123");
		SendTransaction4Activity pay = toPayStep(main);

		// The prepaid card is refused for its RM50.00 balance; switching to FelmoPay keeps the PIN
		// already typed and succeeds.
		select(pay, R.id.agentPaymentModeSpinner, "Finexus Visa Prepaid");
		type(pay, R.id.agentPaymentPinEditText, "333333");
		click(pay, R.id.btnSubmit);
		assertEquals("Your wallet/ prepaid card balance (RM50.00) is not sufficient. Unable to proceed transaction.", toast());

		select(pay, R.id.agentPaymentModeSpinner, "FelmoPay");
		click(pay, R.id.btnSubmit);
		assertEquals(text(pay, R.string.sendTransactionSuccessMessage), toast());
		next(pay, MainActivity.class);

		// The new transaction is ID 4 with remit_amount 500.0 and status Outstanding, and the
		// FelmoPay wallet ends at 4500.00.
		Map<String, String> sent = server.find("send_transaction", "ID", "4");
		assertEquals("500.0", sent.get("remit_amount"));
		assertEquals("Outstanding", sent.get("payment_status"));
		assertEquals("4500.00", server.find("wallet", "wallet_id", "FP1000003").get("balance"));
	}

	@Test
	public void anAmountChangedOnTheChargesStepIsTheOneSent() {
		SendTransaction3Activity charges = toChargesStep(signIn("60123450003", "agent123"));
		// An amount typed on the charges step replaces the RM500 chosen earlier and reaches the
		// next screen as the amount extra with two decimals.
		type(charges, R.id.amountEditText, "300");
		click(charges, R.id.btnNext);
		assertEquals("300.00", shadowOf(charges).getNextStartedActivity().getStringExtra("amount"));
	}

	@Test
	public void wrongPinIsRefused() {
		MainActivity main = signIn("60123450003", "agent123");
		SendTransaction4Activity pay = toPayStep(main);
		// A wrong PIN saves nothing, so no transaction with ID 4 may exist.
		select(pay, R.id.agentPaymentModeSpinner, "Cash");
		type(pay, R.id.agentPaymentPinEditText, "000000");
		click(pay, R.id.btnSubmit);

		assertEquals(text(pay, R.string.topUpCardHolderIncorrectTopUpPin), toast());
		assertEquals(null, server.find("send_transaction", "ID", "4"));
	}

}
