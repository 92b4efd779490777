/*
 * Replacement server: agents' credit and airtime, top-ups, airtime transfers, bill payments
 * (Malaysian services and Indonesian billers), commissions, the airtime log and the telco
 * accounts of the messaging service.
 */
package agentserver;

import static agentserver.AgentServer.bool;
import static agentserver.AgentServer.list;
import static agentserver.AgentServer.string;
import static agentserver.RemitOps.amount;
import static agentserver.RemitOps.money;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class AirtimeOps {

	static final String[] TELCOS = { "ALTEL", "CELCOM", "DIGI", "MAXIS", "UMOBILE", "XOX", "TRON", "TUNETALK" };
	static final long REPEAT_MILLIS = 10 * 60 * 1000;

	static void register(AgentServer s) {
		s.carserOps.put("GetArmasterCreditByDbcodeXML", p -> list("ArmasterCreditInfo", "ArmasterCredit", s.select("armaster_credit", c -> c.get("dbcode").equals(p.get("dbcode")))));
		s.carserOps.put("IsArmasterAirtimeSufficient", p -> bool(airtime(s, p.get("userId")) >= amount(p.get("airtime"))));
		// the agent's distributor (the agent itself when it has none) must hold the airtime too
		s.carserOps.put("IsDistributorAirtimeSufficient", p -> bool(airtime(s, distributorOf(s, p.get("userId"))) >= amount(p.get("airtime"))));
		s.carserOps.put("CheckAgentMobileTopUpPin", p -> bool(CoreOps.pinMatches(s, p.get("dbcode"), p.get("mobileTopUpPin"))));

		// the agents the user sponsored; a keyword narrows them
		s.carserOps.put("GetArmasterBySponsorCodeXML", p -> {
			String keyword = p.getOrDefault("keyword", "").toUpperCase(Locale.ROOT);
			return list("ArmasterInfo", "Armaster", s.select("armaster", a -> a.get("sponsor").equals(p.get("sponsorCode"))
					&& (a.get("name") + "|" + a.get("nick_name") + "|" + a.get("phone") + "|" + a.get("dbcode")).toUpperCase(Locale.ROOT).contains(keyword)));
		});

		// moves airtime to another agent; false for the same transfer within ten minutes
		s.carserOps.put("TransferAgentAirtime", p -> {
			double x = amount(p.get("transferAirtime"));
			if (repeated(s, p.get("dbcodeFrom"), p.get("dbcodeTo"), x)) {
				return bool(false);
			}
			Map<String, String> from = credit(s, p.get("dbcodeFrom"));
			Map<String, String> to = credit(s, p.get("dbcodeTo"));
			if (s.find("armaster", "dbcode", p.get("dbcodeTo")) == null || x <= 0 || amount(from.get("airtime_onhand")) < x) {
				throw new AgentServer.Fault("This agent does not have enough airtime for the transfer.");
			}
			move("airtime", log(s, p.get("businessType"), "TRANSFER AIRTIME", "", p.get("dbcodeFrom"), p.get("dbcodeTo"), x), from, x, to, x);
			return bool(true);
		});

		// a subscriber top-up, or a bill of a service that is not a telco; false for the same
		// number and amount within ten minutes. A bill also pays its service charge.
		s.carserOps.put("TopUpSubscriberAirtime", p -> {
			double x = amount(p.get("package"));
			if (repeated(s, p.get("userID"), p.get("phone"), x)) {
				return bool(false);
			}
			boolean bill = !isTelco(p.get("telco"));
			double debit = bill ? x + serviceCharge(s, p.get("telco"), x) : x;
			Map<String, String> from = credit(s, p.get("userID"));
			if (x <= 0 || amount(from.get("airtime_onhand")) < debit) {
				throw new AgentServer.Fault("This agent does not have enough airtime.");
			}
			Map<String, String> log = log(s, p.get("businessType"), bill ? "PAY BILL" : "TOPUP SUBSCRIBER", p.get("telco"), p.get("userID"), p.get("phone"), x);
			log.put("bill_no", bill ? p.get("phone") : "");
			log.put("comm_amount", money(commission(s, p.get("userID"), p.get("telco"), x)));
			log.put("comm_amount2", log.get("comm_amount"));
			log.put("dbcode_from_airtime_before2", from.get("airtime_onhand"));
			from.put("airtime_onhand", money(amount(from.get("airtime_onhand")) - debit));
			log.put("dbcode_from_airtime_after2", from.get("airtime_onhand"));
			return bool(true);
		});

		s.carserOps.put("GetBillPaymentChargeByServiceXML", p -> list("BillPaymentChargeInfo", "BillPaymentCharge", s.select("bill_charge", c -> c.get("telco").equalsIgnoreCase(p.get("service")))));

		// the user's log between two days, newest first; a keyword narrows it
		s.carserOps.put("GetAirtimeLogByCodeXML", p -> {
			String from = AgentServer.day(p.get("dateFromString")).replace('/', '-');
			String to = AgentServer.day(p.get("dateToString")).replace('/', '-');
			String keyword = p.getOrDefault("keyword", "").toUpperCase(Locale.ROOT);
			return list("AirtimeLogInfo", "AirtimeLog", newestFirst(s.select("airtime_log", l -> mine(l, p.get("userId"))
					&& l.get("create_date").substring(0, 10).compareTo(from) >= 0 && l.get("create_date").substring(0, 10).compareTo(to) <= 0
					&& (l.get("telco") + "|" + l.get("dbcode_subscriber_to") + "|" + l.get("bill_no") + "|" + l.get("action")).toUpperCase(Locale.ROOT).contains(keyword))));
		});
		s.carserOps.put("GetLatestAirtimeLogByCodeXML", p -> list("AirtimeLogInfo", "AirtimeLog",
				newestFirst(s.select("airtime_log", l -> l.get("dbcode_from").equals(p.get("userId")) && l.get("telco").equalsIgnoreCase(p.get("service"))))));

		s.carserOps.put("GetArServiceCommByCodeXML", p -> list("ArTelcoCommInfo", "ArTelcoComm",
				s.select("ar_telco_comm", c -> c.get("dbcode").equals(p.get("dbcode")) && c.get("telco").equals(p.get("serviceCode")))));

		// an Indonesian bill: the biller's account gives the customer text, amount and fee
		s.carserOps.put("InputBillPaymentInquiry", p -> {
			Map<String, String> account = s.select("biller_account", a -> a.get("product_code").equals(p.get("productCode")) && a.get("bill_no").equals(p.get("billNumber")))
					.stream().findFirst().orElse(null);
			Map<String, String> row = new LinkedHashMap<>();
			row.put("business_type", "finnet");
			row.put("return_prod_code", p.get("productCode"));
			row.put("return_bill_no", p.get("billNumber"));
			if (account == null) {
				row.put("return_result_code", "14");
				row.put("return_result_desc", "Bill number not found.");
			} else {
				row.put("return_tran_id", "TRX" + s.nextId("bill_inquiry", "_id"));
				row.put("return_bit61", account.get("customer"));
				row.put("return_fee_amount", account.get("fee"));
				row.put("return_amount", account.get("amount"));
				row.put("return_result_code", "0");
				row.put("return_result_desc", "Success");
				Map<String, String> inquiry = new LinkedHashMap<>(row);
				inquiry.put("_id", row.get("return_tran_id").substring(3));
				inquiry.put("_status", "open");
				s.insert("bill_inquiry", inquiry);
			}
			List<Map<String, String>> rows = new ArrayList<>();
			rows.add(row);
			return list("BillPaymentInquiryInfo", "BillPaymentInquiry", rows);
		});

		// pays an open inquiry from the agent's airtime, in ringgit
		s.carserOps.put("InputBillPaymentPayment", p -> {
			Map<String, String> inquiry = s.find("bill_inquiry", "return_tran_id", p.get("transactionID"));
			if (inquiry == null || !"open".equals(inquiry.get("_status")) || !inquiry.get("return_bill_no").equals(p.get("billNumber"))) {
				return string("Inquiry " + p.get("transactionID") + " is not open.");
			}
			double local = amount(p.get("totalLocalAmount"));
			Map<String, String> from = credit(s, p.get("userId"));
			if (local <= 0 || amount(from.get("airtime_onhand")) < local) {
				return string("This agent does not have enough airtime.");
			}
			Map<String, String> log = log(s, "finnet", "PAY BILL", p.get("productCode"), p.get("userId"), p.get("billNumber"), local);
			log.put("prod_code", p.get("productCode"));
			log.put("bill_no", p.get("billNumber"));
			log.put("amount", p.get("totalForexAmount"));
			log.put("local_amount", money(local));
			log.put("comm_amount", p.get("commForexAmount"));
			log.put("local_comm_amount", p.get("commLocalAmount"));
			log.put("dbcode_from_airtime_before2", from.get("airtime_onhand"));
			from.put("airtime_onhand", money(amount(from.get("airtime_onhand")) - local));
			log.put("dbcode_from_airtime_after2", from.get("airtime_onhand"));
			inquiry.put("_status", "paid");
			return string("Approve");
		});

		// the telco and service accounts a messenger account holds, one per account no.
		s.msgrOps.put("GetUniqueAcctProfileXML", p -> {
			Map<String, Map<String, String>> unique = new LinkedHashMap<>();
			for (Map<String, String> profile : s.select("acct_profile", a -> a.get("_acct_uid").equals(p.get("acctUid")) && a.get("_acct_pwd").equals(p.get("acctPwd"))
					&& a.get("_acct_type").equals(p.get("acctType")) && a.get("acct_no").startsWith(p.getOrDefault("acctNoPrefix", ""))
					&& (p.getOrDefault("acctNo", "").isEmpty() || a.get("acct_no").equals(p.get("acctNo"))))) {
				unique.putIfAbsent(profile.get("acct_no"), profile);
			}
			return list("AcctProfileInfo", "AcctProfile", new ArrayList<>(unique.values()));
		});
	}

	/** Takes debit of kind ("airtime" or "credit") on hand from one row and gives credit to another, logging both sides' before and after. */
	static void move(String kind, Map<String, String> log, Map<String, String> from, double debit, Map<String, String> to, double credit) {
		String onhand = kind + "_onhand";
		log.put("dbcode_from_" + kind + "_before2", from.get(onhand));
		log.put("dbcode_to_" + kind + "_before2", to.get(onhand));
		from.put(onhand, money(amount(from.get(onhand)) - debit));
		to.put(onhand, money(amount(to.get(onhand)) + credit));
		log.put("dbcode_from_" + kind + "_after2", from.get(onhand));
		log.put("dbcode_to_" + kind + "_after2", to.get(onhand));
	}

	static boolean isTelco(String name) {
		for (String telco : TELCOS) {
			if (name.toUpperCase(Locale.ROOT).contains(telco)) {
				return true;
			}
		}
		return false;
	}

	/** The service charge of a bill: RM as it stands, or % of the amount. */
	static double serviceCharge(AgentServer s, String service, double x) {
		Map<String, String> charge = s.select("bill_charge", c -> c.get("telco").equalsIgnoreCase(service)).stream().findFirst().orElse(null);
		if (charge == null) {
			return 0;
		}
		double rate = amount(charge.get("tl_serv_chrg"));
		return "%".equals(charge.get("serv_chrg_uom").trim()) ? x * rate / 100 : rate;
	}

	/** The agent's commission on a telco: % of the amount, or RM as it stands. */
	static double commission(AgentServer s, String dbcode, String telco, double x) {
		for (Map<String, String> comm : s.select("ar_telco_comm", c -> c.get("dbcode").equals(dbcode))) {
			if (telco.toUpperCase(Locale.ROOT).contains(comm.get("telco").toUpperCase(Locale.ROOT))) {
				return "%".equals(comm.get("comm_rate_uom")) ? x * amount(comm.get("comm_rate")) / 100 : amount(comm.get("comm_rate"));
			}
		}
		return 0;
	}

	static String distributorOf(AgentServer s, String dbcode) {
		Map<String, String> agent = s.find("armaster", "dbcode", dbcode);
		return agent == null || agent.getOrDefault("distributor", "").isEmpty() ? dbcode : agent.get("distributor");
	}

	static double airtime(AgentServer s, String dbcode) {
		return amount(credit(s, dbcode).get("airtime_onhand"));
	}

	/** The agent's credit row, made empty on first use. */
	static synchronized Map<String, String> credit(AgentServer s, String dbcode) {
		Map<String, String> credit = s.find("armaster_credit", "dbcode", dbcode);
		if (credit == null) {
			credit = new LinkedHashMap<>();
			credit.put("dbcode", dbcode);
			credit.put("credit_onhand", "0.00");
			credit.put("airtime_onhand", "0.00");
			s.insert("armaster_credit", credit);
		}
		return credit;
	}

	/** Whether the same sender sent the same amount to the same number in the last ten minutes. */
	static boolean repeated(AgentServer s, String from, String to, double x) {
		String since = new SimpleDateFormat(AgentServer.DATE_TIME).format(new Date(System.currentTimeMillis() - REPEAT_MILLIS));
		return !s.select("airtime_log", l -> l.get("dbcode_from").equals(from) && l.get("dbcode_subscriber_to").equals(to)
				&& amount(l.get("airtime")) == x && l.get("create_date").compareTo(since) >= 0).isEmpty();
	}

	static Map<String, String> log(AgentServer s, String businessType, String action, String telco, String from, String to, double x) {
		Map<String, String> log = new LinkedHashMap<>();
		log.put("ID", String.valueOf(s.nextId("airtime_log", "ID")));
		log.put("business_type", businessType);
		log.put("action", action);
		log.put("telco", telco);
		log.put("airtime", money(x));
		log.put("amount", money(x));
		log.put("dbcode_from", from);
		log.put("dbcode_subscriber_to", to);
		log.put("create_date", AgentServer.now());
		return s.insert("airtime_log", log);
	}

	static boolean mine(Map<String, String> log, String userId) {
		return log.get("dbcode_from").equals(userId) || log.get("dbcode_subscriber_to").equals(userId);
	}

	static List<Map<String, String>> newestFirst(List<Map<String, String>> logs) {
		logs.sort(Comparator.comparing((Map<String, String> l) -> Integer.parseInt(l.get("ID"))).reversed());
		return logs;
	}

}
