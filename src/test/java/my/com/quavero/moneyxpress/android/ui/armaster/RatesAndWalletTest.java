/*
 * Covers the exchange-rate list, service-charge bands, payout-agent search and wallet transfers
 * against the test server. Most tests sign in as the agent and go through the Remittance menu;
 * chargesFollowTheAmountBand calls CurrencyBLL directly instead. The transfer tests read balances
 * back from the server's wallet table.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rensano.android.ui.EndlessListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.currency.CurrencyBLL;
import my.com.quavero.moneyxpress.android.info.currency.ExchangeRateInfo;
import my.com.quavero.moneyxpress.android.info.kyc.AgentInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.RemittanceMainActivity;
import my.com.quavero.moneyxpress.android.ui.currency.ExchangeRateListNewActivity;

public class RatesAndWalletTest extends AppTest {

	@Test
	public void exchangeRatesAreListed() {
		MainActivity main = signIn("60123450003", "agent123");
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		ExchangeRateListNewActivity rates = openRow(remittance, R.string.mainActionViewExchangeRateList, ExchangeRateListNewActivity.class);

		ListView rows = (ListView) rates.findViewById(R.id.endlessListView);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("BDT", ((ExchangeRateInfo.ExchangeRate) rows.getAdapter().getItem(1)).currency);

		// A touch scroll, then onScroll with first 0, visible 3 and total 3, brings the last row
		// on screen, and the endless list adds one loading footer.
		EndlessListView<?> list = (EndlessListView<?>) rows;
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 0, 3, 3);
		assertEquals(1, list.getFooterViewsCount());
		// After the refresh there is no footer and still three rows, so a refresh replaces the
		// rows instead of adding a page.
		settle();
		chooseMenu(rates, R.id.refreshMenu);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void chargesFollowTheAmountBand() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// No sign-in runs here, so the carser web service URL is pointed at the test server before
		// CurrencyBLL is made.
		Prefs.setCaCarserWsUrl(context, server.baseUrl() + "/carserws/1_0");
		CurrencyBLL currency = new CurrencyBLL(context);
		// The charge follows the amount band and the payment mode: for INDONESIA Cash Pay, 1000
		// costs 10 and 1000.50 costs 15, so 1000 is still in the lower band; Bank Transfer at
		// 1000.50 costs 8.
		assertEquals(10, currency.getExchangeRateServiceChargeByCountryName("1000", "Cash Pay", "", "", "INDONESIA").get(0).serv_chrg, 0);
		assertEquals(15, currency.getExchangeRateServiceChargeByCountryName("1000.50", "Cash Pay", "", "", "INDONESIA").get(0).serv_chrg, 0);
		assertEquals(8, currency.getExchangeRateServiceChargeByCountryName("1000.50", "Bank Transfer", "", "", "INDONESIA").get(0).serv_chrg, 0);
	}

	@Test
	public void payoutAgentsOfACountryAndPaymentMode() {
		MainActivity main = signIn("60123450003", "agent123");
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		SearchPayoutAgentActivity search = openRow(remittance, R.string.mainActionPayoutAgentList, SearchPayoutAgentActivity.class);
		select(search, R.id.countrySpinner, "INDONESIA");
		select(search, R.id.paymentModeSpinner, "Cash Pay");
		click(search, R.id.btnNext);

		PayoutAgentListActivity agents = next(search, PayoutAgentListActivity.class);
		ListView rows = (ListView) agents.findViewById(R.id.endlessListView);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Bandung", ((AgentInfo.Agent) rows.getAdapter().getItem(1)).branch);
	}

	private WalletTransferActivity openWalletTransfer() {
		MainActivity main = signIn("60123450003", "agent123");
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		return openRow(remittance, R.string.walletTransfer, WalletTransferActivity.class);
	}

	@Test
	public void walletTransferMovesTheAmount() {
		WalletTransferActivity transfer = openWalletTransfer();
		// FelmoPay is the source: sending 120 leaves FP1000003 at 4880.00 and raises HW3000001 by
		// 120 to 220.00.
		select(transfer, R.id.paymentModeSpinner, "FelmoPay");
		type(transfer, R.id.walletToEditText, "HW3000001");
		type(transfer, R.id.transferAmountEditText, "120");
		type(transfer, R.id.trxPinEditText, "333333");
		click(transfer, R.id.btnNext);

		assertEquals(text(transfer, R.string.walletTransferSaveSuccessMessage), toast());
		assertEquals("4880.00", server.find("wallet", "wallet_id", "FP1000003").get("balance"));
		assertEquals("220.00", server.find("wallet", "wallet_id", "HW3000001").get("balance"));
	}

	@Test
	public void walletTransferTellsOfABadAmountAMissingWalletAndAWrongPin() {
		WalletTransferActivity transfer = openWalletTransfer();
		select(transfer, R.id.paymentModeSpinner, "Hot Wallet");
		type(transfer, R.id.walletToEditText, "FP1000003");
		// An amount of only "." counts as blank and is refused first.
		type(transfer, R.id.transferAmountEditText, ".");
		click(transfer, R.id.btnNext);
		assertEquals(text(transfer, R.string.walletTransferAmountBlank), toast());

		// With Hot Wallet as the source and no hot wallet ID saved, the right PIN gives the
		// missing-wallet message, but the wrong PIN 999999 gives the PIN message, so the PIN is
		// checked before the wallet ID.
		type(transfer, R.id.transferAmountEditText, "10");
		type(transfer, R.id.trxPinEditText, "333333");
		click(transfer, R.id.btnNext);
		assertEquals("Hot Wallet - Wallet ID is empty. Please define under My Account.", toast());

		type(transfer, R.id.trxPinEditText, "999999");
		click(transfer, R.id.btnNext);
		assertEquals("Incorrect Security Pin.", toast());
	}

}
