/*
 * Replacement server: the operations of the screens that no menu opens: agent registration,
 * card top-ups and credit transfers with their credit log, airtime requests, bank and mobile
 * details, the older KYC registration with its reports, and logistics registration.
 * A card top-up costs the agent the gross amount less a 2% commission; GST is 6% of the commission.
 */
package agentserver;

import static agentserver.AgentServer.bool;
import static agentserver.AgentServer.list;
import static agentserver.AgentServer.string;
import static agentserver.RemitOps.amount;
import static agentserver.RemitOps.money;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LegacyOps {

	static final double CARD_COMM_RATE = 0.02;
	static final double GST_RATE = 0.06;

	static void register(AgentServer s) {
		// an agent with no sponsor; false for a phone already registered
		s.carserOps.put("RegisterAgent", p -> {
			if (!CoreOps.usersByPhone(s, p.get("phone")).isEmpty()) {
				return bool(false);
			}
			Map<String, String> agent = new LinkedHashMap<>(p);
			agent.put("phoneCountryCode", "");
			agent.put("mobileTopUpPin", p.get("topUpPin"));
			agent.put("userId", "");
			MemberOps.newAgent(s, null, "AGENT", agent);
			return bool(true);
		});

		s.carserOps.put("SaveAgentProfileBankCreditCard", p -> update(s, p.get("userId"), "bank_name", p.get("bankName"), "bank_acc_no", p.get("bankAccountNo"),
				"credit_card_no", p.get("creditCardNo"), "credit_card_name", p.get("creditCardName"),
				"credit_card_expiry_date", AgentServer.day(p.get("creditCardExpiryDateString")), "credit_card_issue_bank", p.get("creditCardIssuerBank"),
				"credit_card_cv", p.get("creditCardCV")));
		s.carserOps.put("SaveAgentMobileInfo", p -> update(s, p.get("userId"), "mobile_plan", p.get("mobilePlan"), "telco", p.get("telco")));
		s.carserOps.put("SaveAgentAirtimeMarkupMargin", p -> update(s, p.get("userId"), "airtime_markup_rate", String.valueOf(amount(p.get("airtimeMarkupMargin")))));

		s.carserOps.put("CheckAgentTopUpPin", p -> bool(CoreOps.pinMatches(s, p.get("dbcode"), p.get("topUpPin"))));
		s.carserOps.put("IsArmasterCreditSufficient", p -> bool(credit(s, p.get("userId")) >= amount(p.get("credit"))));
		s.carserOps.put("IsDistributorCreditSufficient", p -> bool(credit(s, AirtimeOps.distributorOf(s, p.get("userId"))) >= amount(p.get("credit"))));

		s.carserOps.put("GetCardHolderComm", p -> string(money(amount(p.get("grossAmount")) * CARD_COMM_RATE)));
		s.carserOps.put("GetCreditByVisaCommRate", p -> string(money(amount(p.get("grossAmount")) * (1 - CARD_COMM_RATE))));
		s.carserOps.put("GetCardHolderGST", p -> string(money(amount(p.get("grossAmount")) * CARD_COMM_RATE * GST_RATE)));

		// the card gets the gross amount; the agent pays the credit
		s.carserOps.put("TopUpCardHolder", p -> {
			Map<String, String> member = s.find("member", "card_no", p.get("cardNo"));
			double gross = amount(p.get("grossAmount"));
			double x = amount(p.get("credit"));
			Map<String, String> from = AirtimeOps.credit(s, p.get("userId"));
			if (member == null || gross <= 0 || amount(from.get("credit_onhand")) < x) {
				return bool(false);
			}
			AirtimeOps.move("credit", creditLog(s, "TOPUP CARD", p.get("userId"), member.get("member_no"), gross, x), from, x, member, gross);
			return bool(true);
		});

		s.carserOps.put("TransferAgentCredit", p -> {
			double x = amount(p.get("transferCredit"));
			Map<String, String> from = AirtimeOps.credit(s, p.get("userId"));
			if (s.find("armaster", "dbcode", p.get("dbcodeTo")) == null || x <= 0 || amount(from.get("credit_onhand")) < x) {
				return bool(false);
			}
			Map<String, String> to = AirtimeOps.credit(s, p.get("dbcodeTo"));
			AirtimeOps.move("credit", creditLog(s, "TRANSFER CREDIT", p.get("userId"), p.get("dbcodeTo"), x, x), from, x, to, x);
			return bool(true);
		});

		// the transfers and top-ups the user made or received, newest first
		s.carserOps.put("GetCreditLogByCodeXML", p -> {
			String keyword = p.getOrDefault("keyword", "").toUpperCase(Locale.ROOT);
			List<Map<String, String>> rows = s.select("credit_log", l -> (l.get("dbcode_from").equals(p.get("userId")) || l.get("dbcode_member_to").equals(p.get("userId")))
					&& (l.get("action") + "|" + l.get("dbcode_from") + "|" + l.get("dbcode_member_to")).toUpperCase(Locale.ROOT).contains(keyword));
			return list("CreditLogInfo", "CreditLog", AirtimeOps.newestFirst(rows));
		});

		// an airtime request waits for the company to approve it; its bank-in slip comes after it
		s.carserOps.put("RequestAirtime", p -> {
			Map<String, String> request = new LinkedHashMap<>();
			request.put("ID", String.valueOf(s.nextId("airtime_request", "ID")));
			request.put("dbcode", p.get("userId"));
			request.put("airtime", p.get("airtime"));
			request.put("bank_in_date", AgentServer.day(p.get("bankInDateString")));
			request.put("bank_in_to", p.get("bankInTo"));
			request.put("reference_no", p.get("referenceNo"));
			request.put("payment_mode", p.get("paymentMode"));
			request.put("status", "Pending");
			s.insert("airtime_request", request);
			return bool(amount(p.get("airtime")) > 0);
		});
		s.carserOps.put("SaveRequestAirtimePhoto", p -> {
			List<Map<String, String>> requests = s.select("airtime_request", r -> r.get("dbcode").equals(p.get("userId")));
			if (requests.isEmpty() || p.getOrDefault("photo", "").isEmpty()) {
				return bool(false);
			}
			Map<String, String> request = requests.get(requests.size() - 1);
			request.put("photo", s.storeFile("airtime-request-" + request.get("ID") + ".jpg", Base64.getDecoder().decode(p.get("photo"))));
			return bool(true);
		});

		// the older KYC form: a customer with one beneficiary; the reply is the KYC no.
		s.carserOps.put("RegisterKYC", p -> {
			Map<String, String> api = new LinkedHashMap<>(p);
			api.put("fullName", p.get("name"));
			api.put("firstName", p.get("name"));
			api.put("passportIssuePlace", "");
			api.put("remittancePurpose", purposes(p));
			api.put("employerName", p.get("compName"));
			api.put("beneficiaryCountry", p.get("countryToRemit"));
			api.put("beneficiaryFullName", p.get("beneficiaryName"));
			api.put("beneficiaryFirstName", p.get("beneficiaryName"));
			api.put("paymentMode", "true".equals(p.get("cashPickUp")) ? "Cash Pay" : "Bank Transfer");
			api.put("agentAddress", p.get("district"));
			return s.carserOps.get("RegisterKYCNewAPI").call(api);
		});
		s.carserOps.put("SaveKYCPhoto", p -> {
			if (s.find("kyc", "kyc_no", p.get("kycNo")) == null || p.getOrDefault("photo", "").isEmpty()) {
				return bool(false);
			}
			String id = String.valueOf(s.nextId("kyc_photo", "_id"));
			s.insert("kyc_photo", new LinkedHashMap<>(Map.of("_id", id, "kyc_no", p.get("kycNo"),
					"path", s.storeFile(p.get("kycNo") + "-" + id + ".jpg", Base64.getDecoder().decode(p.get("photo"))))));
			return bool(true);
		});
		s.carserOps.put("GenerateKYCReport", p -> string(kycReport(s, p.get("kycNo"), "KYC")));
		s.carserOps.put("GenerateKYCSIReport", p -> string(kycReport(s, p.get("kycNo"), "Standing Instruction")));

		s.carserOps.put("RegisterLogistic", p -> {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("logistic_code", String.format("LG%05d", s.nextId("logistic", "_id")));
			row.put("_id", row.get("logistic_code").substring(2));
			String[][] fields = { { "dbcode", "userId" }, { "comp_name", "compName" }, { "comp_brn", "compRegBrn" }, { "goods_cat", "goodsCat" },
					{ "ship_to_ptc", "shipToPtc" }, { "ship_to_ptc_mobile", "shipToPtcMobile" }, { "bill_to_ptc", "billToPtc" },
					{ "bill_to_ptc_mobile", "billToPtcMobile" }, { "comp_add", "compAddress" }, { "comp_phone", "compPhone" },
					{ "ship_add", "shipAddress" }, { "ship_phone", "shipPhone" }, { "mbi_o2o_acct_id", "mbiO2OAcctId" }, { "e_mail", "email" } };
			for (String[] field : fields) {
				row.put(field[0], p.getOrDefault(field[1], ""));
			}
			row.put("create_user", p.get("userId"));
			row.put("create_date", AgentServer.now());
			s.insert("logistic", row);
			return bool(true);
		});
		s.carserOps.put("GetLogisticByUserIdXML", p -> list("LogisticInfo", "Logistic", s.select("logistic", l -> l.get("dbcode").equals(p.get("userId")))));
	}

	static String update(AgentServer s, String dbcode, String... fieldValues) {
		Map<String, String> agent = s.find("armaster", "dbcode", dbcode);
		if (agent == null) {
			return bool(false);
		}
		for (int i = 0; i < fieldValues.length; i += 2) {
			agent.put(fieldValues[i], fieldValues[i + 1]);
		}
		return bool(true);
	}

	static double credit(AgentServer s, String dbcode) {
		return amount(AirtimeOps.credit(s, dbcode).get("credit_onhand"));
	}

	static Map<String, String> creditLog(AgentServer s, String action, String from, String to, double amount, double credit) {
		Map<String, String> log = new LinkedHashMap<>();
		log.put("ID", String.valueOf(s.nextId("credit_log", "ID")));
		log.put("action", action);
		log.put("amount", money(amount));
		log.put("amount2", money(amount));
		log.put("credit", money(credit));
		log.put("credit2", money(credit));
		log.put("dbcode_from", from);
		log.put("dbcode_member_to", to);
		log.put("create_date", AgentServer.now());
		return s.insert("credit_log", log);
	}

	static String purposes(Map<String, String> p) {
		List<String> purposes = new ArrayList<>();
		String[][] flags = { { "familyMaintenance", "Family Maintenance" }, { "education", "Education" }, { "savings", "Savings" },
				{ "travelling", "Travelling" }, { "medical", "Medical" }, { "business", "Business" } };
		for (String[] flag : flags) {
			if ("true".equals(p.get(flag[0]))) {
				purposes.add(flag[1]);
			}
		}
		if ("true".equals(p.get("others"))) {
			purposes.add(p.get("othersRemark"));
		}
		return String.join(", ", purposes);
	}

	static String kycReport(AgentServer s, String kycNo, String title) {
		Map<String, String> kyc = s.find("kyc", "kyc_no", kycNo);
		if (kyc == null) {
			return "";
		}
		List<String> lines = new ArrayList<>();
		lines.add(title + " " + kycNo);
		lines.add("");
		for (String field : new String[] { "kyc_id", "fullname", "passport_no", "nationality", "birth_date_string", "phone_country_code", "phone", "add",
				"remittance_purpose", "employer_name" }) {
			lines.add(field.replace('_', ' ') + ": " + kyc.get(field));
		}
		for (Map<String, String> b : s.select("beneficiary", b -> b.get("_kyc_no").equals(kycNo))) {
			lines.add("beneficiary " + b.get("beneficiary_sno") + ": " + b.get("beneficiary_fullname") + ", " + b.get("beneficiary_nationality") + ", " + b.get("payment_mode"));
		}
		return s.storeFile(title.replace(' ', '-').toLowerCase(Locale.ROOT) + "-" + kycNo + ".pdf", MemberOps.pdf(lines));
	}

}
