/*
 * Replacement server: KYC customers and their beneficiaries, reference catalogues, exchange rates
 * and charges, remittances and their payments, and wallets.
 */
package agentserver;

import static agentserver.AgentServer.bool;
import static agentserver.AgentServer.list;
import static agentserver.AgentServer.string;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class RemitOps {

	static final int BENEFICIARY_LIMIT = 4;

	static void register(AgentServer s) {
		s.carserOps.put("GetKYCByPassportNo", p -> bool(s.find("kyc", "passport_no", p.get("passportNo").trim()) != null));

		s.carserOps.put("IsExceedBeneficiaryLimit", p -> bool(s.select("beneficiary", b -> b.get("_kyc_no").equals(p.get("kycNo"))).size() >= BENEFICIARY_LIMIT));

		// new KYC with its first beneficiary, another beneficiary, or an edit of both; the reply is the KYC no.
		s.carserOps.put("RegisterKYCNewAPI", p -> {
			String kycNo = p.getOrDefault("tmpKycNo", "");
			Map<String, String> kyc;
			if (kycNo.isEmpty()) {
				if (s.find("kyc", "passport_no", p.get("passportNo").trim()) != null) {
					throw new AgentServer.Fault("Passport no. " + p.get("passportNo") + " is already registered.");
				}
				int next = s.nextId("kyc", "_id");
				kycNo = String.format("KYC%06d", next);
				kyc = new LinkedHashMap<>();
				kyc.put("_id", String.valueOf(next));
				kyc.put("_user_id", p.get("userId"));
				kyc.put("business_type", p.get("businessType"));
				kyc.put("kyc_no", kycNo);
				kyc.put("kyc_id", String.format("ID%06d", next));
				s.insert("kyc", kyc);
			} else {
				kyc = s.find("kyc", "kyc_no", kycNo);
				if (kyc == null) {
					throw new AgentServer.Fault("KYC " + kycNo + " not found.");
				}
			}
			String[][] kycFields = { { "first_name", "firstName" }, { "middle_name", "middleName" }, { "last_name", "lastName" }, { "fullname", "fullName" },
					{ "gender", "gender" }, { "add", "address" }, { "postcode", "postcode" }, { "city", "city" }, { "state", "state" }, { "country", "country" },
					{ "phone_country_code", "phoneCountryCode" }, { "phone", "phone" }, { "ic_no", "icNo" }, { "passport_no", "passportNo" },
					{ "passport_issue_country", "passportIssuePlace" }, { "passport_issue_date_string", "passportIssueDateString" },
					{ "passport_expiry_date_string", "passportExpiryDateString" }, { "nationality", "nationality" }, { "birth_date_string", "dateOfBirthString" },
					{ "remittance_purpose", "remittancePurpose" }, { "occupation", "occupation" }, { "customer_type", "customerType" },
					{ "employer_name", "employerName" }, { "employer_type", "employerType" }, { "fund_source", "fundSource" } };
			copy(p, kyc, kycFields);
			for (String photo : new String[] { "photo1", "photo2" }) {
				if (!p.getOrDefault(photo, "").isEmpty()) {
					kyc.put("_" + photo, s.storeFile(kycNo + "-" + photo + ".jpg", Base64.getDecoder().decode(p.get(photo))));
				}
			}

			String sno = p.getOrDefault("tmpBeneficiarySno", "");
			Map<String, String> beneficiary;
			final String kycKey = kycNo;
			List<Map<String, String>> beneficiaries = s.select("beneficiary", b -> b.get("_kyc_no").equals(kycKey));
			if (sno.isEmpty()) {
				if (beneficiaries.size() >= BENEFICIARY_LIMIT) {
					throw new AgentServer.Fault("Not allow to register more than " + BENEFICIARY_LIMIT + " beneficiaries.");
				}
				beneficiary = new LinkedHashMap<>();
				beneficiary.put("_kyc_no", kycNo);
				beneficiary.put("beneficiary_sno", String.valueOf(beneficiaries.size() + 1));
				s.insert("beneficiary", beneficiary);
			} else {
				beneficiary = beneficiaries.stream().filter(b -> b.get("beneficiary_sno").equals(sno)).findFirst()
						.orElseThrow(() -> new AgentServer.Fault("Beneficiary " + sno + " not found."));
			}
			String[][] beneficiaryFields = { { "beneficiary_nationality", "beneficiaryCountry" }, { "beneficiary_firstname", "beneficiaryFirstName" },
					{ "beneficiary_middlename", "beneficiaryMiddleName" }, { "beneficiary_lastname", "beneficiaryLastName" },
					{ "beneficiary_fullname", "beneficiaryFullName" }, { "beneficiary_add", "beneficiaryAddress" }, { "beneficiary_phone", "beneficiaryPhone" },
					{ "beneficiary_relationship", "beneficiaryRelationship" }, { "payment_mode", "paymentMode" }, { "beneficiary_bank_name", "bankName" },
					{ "beneficiary_bank_branch", "bankBranch" }, { "beneficiary_bank_branch_id", "bankBranchID" }, { "beneficiary_bank_id", "bankID" },
					{ "bank_acct_no", "bankAccountNo" }, { "beneficiary_agent_name", "agentName" }, { "address", "agentAddress" },
					{ "locationid", "locationID" }, { "payout_agent_id", "payoutAgentID" } };
			copy(p, beneficiary, beneficiaryFields);
			beneficiary.put("remit_country", beneficiary.get("beneficiary_nationality"));
			return string(kycNo);
		});

		// one row per KYC and beneficiary of the user's KYCs; a keyword narrows them
		s.carserOps.put("GetKYCByKeywordXML", p -> {
			String keyword = p.getOrDefault("keyword", "").trim().toUpperCase(Locale.ROOT);
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> kyc : s.select("kyc", k -> k.get("_user_id").equals(p.get("userId")))) {
				List<Map<String, String>> beneficiaries = s.select("beneficiary", b -> b.get("_kyc_no").equals(kyc.get("kyc_no")));
				if (beneficiaries.isEmpty()) {
					beneficiaries.add(new LinkedHashMap<>());
				}
				for (Map<String, String> beneficiary : beneficiaries) {
					Map<String, String> row = new LinkedHashMap<>(kyc);
					row.putAll(beneficiary);
					String text = String.join("|", kyc.get("kyc_no"), kyc.get("kyc_id"), kyc.getOrDefault("fullname", ""), kyc.getOrDefault("passport_no", ""),
							kyc.getOrDefault("phone", ""), beneficiary.getOrDefault("beneficiary_fullname", "")).toUpperCase(Locale.ROOT);
					if (text.contains(keyword)) {
						rows.add(row);
					}
				}
			}
			return list("KycInfo", "Kyc", rows);
		});

		// reference lists: a type, narrowed by field1 (the country, for payment types)
		s.carserOps.put("GetCatalogueNewAPIXML", p -> list("CatalogueInfo", "Catalogue", s.select("catalogue",
				c -> c.get("_type").equals(p.get("catalogueType")) && (c.getOrDefault("_field1", "").isEmpty() || c.get("_field1").equalsIgnoreCase(p.get("additionalField1"))))));
		s.carserOps.put("GetStateXML", p -> list("StateInfo", "State", s.select("state", r -> r.get("country_name").equalsIgnoreCase(p.get("country")))));
		s.carserOps.put("GetCityXML", p -> list("CityInfo", "City", s.select("city",
				r -> r.get("country_name").equalsIgnoreCase(p.get("country")) && r.get("state_name").equalsIgnoreCase(p.get("state")))));
		s.carserOps.put("GetAgentListNewAPI", p -> list("AgentInfo", "Agent", s.select("payout_agent",
				r -> r.get("_payment_mode").equalsIgnoreCase(p.get("paymentMode")) && r.get("_country").equalsIgnoreCase(p.get("receiverCountry")))));

		s.carserOps.put("GetAllExchangeRateXML", p -> {
			String keyword = p.getOrDefault("keyword", "").toUpperCase(Locale.ROOT);
			return list("ExchangeRateInfo", "ExchangeRate", s.select("exchange_rate", r -> (r.get("name") + "|" + r.get("currency")).toUpperCase(Locale.ROOT).contains(keyword)));
		});
		s.carserOps.put("GetExchangeRateForCountryNameXML", p -> list("ExchangeRateInfo", "ExchangeRate", s.select("exchange_rate", r -> r.get("name").equalsIgnoreCase(p.get("countryName")))));

		// the country's rate with the charges of the band that the amount falls in, for that payment mode
		s.carserOps.put("GetExchangeRateServiceChargeForCountryNameXML", p -> {
			List<Map<String, String>> rows = new ArrayList<>();
			Map<String, String> rate = s.select("exchange_rate", r -> r.get("name").equalsIgnoreCase(p.get("payoutCountry"))).stream().findFirst().orElse(null);
			if (rate != null) {
				Map<String, String> row = new LinkedHashMap<>(rate);
				Map<String, String> band = chargeBand(s, p.get("payoutCountry"), p.get("paymentMode"), amount(p.get("transferAmount")));
				row.put("serv_chrg", band == null ? "0" : band.get("serv_chrg"));
				row.put("admin_chrg", band == null ? "0" : band.get("admin_chrg"));
				rows.add(row);
			}
			return list("ExchangeRateInfo", "ExchangeRate", rows);
		});

		s.carserOps.put("CheckAgentRemittanceTopUpPin", p -> bool(CoreOps.pinMatches(s, p.get("dbcode"), p.get("remittanceTopUpPin"))));

		s.carserOps.put("SendRemittanceTransactionNewAPI", p -> string(send(s, p)));
		s.carserOps.put("GetSendTransactionByDateKeywordXML", p -> list("SendTransactionInfo", "SendTransaction", transactions(s, p)));
		s.carserOps.put("GetSendTransactionByIDXML", p -> list("SendTransactionInfo", "SendTransaction", s.select("send_transaction", t -> t.get("ID").equals(p.get("id")))));
		s.carserOps.put("GetSendTransactionPhotoForIDXML", p -> list("SendTransactionInfo", "SendTransaction", s.select("send_transaction", t -> t.get("ID").equals(p.get("id")))));

		// the payment of a sent transaction: its proof is stored and the transaction is Paid
		s.carserOps.put("UpdateSendTransaction", p -> {
			Map<String, String> t = s.find("send_transaction", "ID", p.get("id"));
			if (t == null || !t.get("_user_login_id").equals(p.get("userId"))) {
				return string("Transaction not found.");
			}
			if ("FAIL".equals(t.get("send_status")) || "Paid".equals(t.get("payment_status"))) {
				return string("Transaction " + t.get("ID") + " can not be paid.");
			}
			t.put("payment_amount", p.get("amount"));
			t.put("payment_date", AgentServer.dateTime(p.get("bankInDateString")));
			t.put("bank_in_to", p.get("bankInTo"));
			t.put("ref_no", p.get("refNo"));
			if (!p.getOrDefault("photo", "").isEmpty()) {
				String name = "payment-" + t.get("ID") + ".jpg";
				t.put("payment_photo_filename", name);
				t.put("payment_photo_path", "[t0ImageUri]" + s.storeFile(name, Base64.getDecoder().decode(p.get("photo"))));
			}
			t.put("payment_status", "Paid");
			return string("Payment saved successfully");
		});

		s.carserOps.put("CheckBalance", p -> {
			Map<String, String> wallet = wallet(s, p.get("walletID"), p.get("expiryDate"));
			return string(wallet == null ? "No Record Found" : money(amount(wallet.get("balance"))));
		});

		// moves the amount between two wallets; "Fail" when either is unknown or the balance is short
		s.carserOps.put("WalletTransferFund", p -> {
			Map<String, String> from = wallet(s, p.get("walletID"), p.get("expiryDate"));
			Map<String, String> to = s.find("wallet", "wallet_id", p.get("beneficiaryWalletID"));
			double amount = amount(p.get("amount"));
			if (from == null || to == null || from == to || amount <= 0 || amount(from.get("balance")) < amount) {
				return string("Fail");
			}
			move(from, to, amount);
			return string(log(s, "wallet_log", p.get("userId"), from.get("wallet_id"), to.get("wallet_id"), amount));
		});
	}

	/** Sends a remittance: "0" when stored as sent, else the reason. A wallet pay mode is debited the remit amount. */
	static String send(AgentServer s, Map<String, String> p) throws AgentServer.Fault {
		Map<String, String> kyc = s.find("kyc", "kyc_id", p.get("kycID"));
		if (kyc == null || !kyc.get("_user_id").equals(p.get("userLoginId"))) {
			return "KYC " + p.get("kycID") + " not found.";
		}
		if (s.select("beneficiary", b -> b.get("_kyc_no").equals(kyc.get("kyc_no")) && b.get("beneficiary_sno").equals(p.get("beneficiarySno"))).isEmpty()) {
			return "Beneficiary " + p.get("beneficiarySno") + " not found.";
		}
		double remitAmount = amount(p.get("remitAmount"));
		Map<String, String> rate = s.select("exchange_rate", r -> r.get("name").equalsIgnoreCase(p.get("beneficiaryCountry"))).stream().findFirst().orElse(null);
		if (remitAmount <= 0 || rate == null) {
			return "Invalid remit amount or country.";
		}
		if (!"Cash".equals(p.get("agentPaymentMode"))) {
			Map<String, String> wallet = s.find("wallet", "wallet_id", p.get("agentPaymentPin"));
			if (wallet == null || amount(wallet.get("balance")) < remitAmount) {
				return "Your wallet/ prepaid card balance is not sufficient.";
			}
			wallet.put("balance", money(amount(wallet.get("balance")) - remitAmount));
		}
		Map<String, String> t = new LinkedHashMap<>();
		t.put("ID", String.valueOf(s.nextId("send_transaction", "ID")));
		t.put("_user_login_id", p.get("userLoginId"));
		t.put("create_date", AgentServer.now());
		t.put("sender_first_name", p.get("kycFirstName"));
		t.put("sender_middle_name", p.get("kycMiddleName"));
		t.put("sender_last_name", p.get("kycLastName"));
		t.put("sender_mobile", p.get("kycPhoneCountryCode") + p.get("kycPhone"));
		t.put("receiver_country", p.get("beneficiaryCountry"));
		t.put("remit_amount", p.get("remitAmount"));
		t.put("transfer_amount", p.get("transferAmount"));
		t.put("transfer_currency", p.get("transferCurrency"));
		t.put("payment_status", "Outstanding");
		t.put("send_status", "SUCCESS");
		t.put("send_log", "");
		t.put("return_collect_amount", money(remitAmount));
		t.put("return_collect_currency", "MYR");
		t.put("return_payout_amount", money(amount(p.get("transferAmount")) * amount(p.get("curRate"))));
		t.put("return_payout_currency", rate.get("currency"));
		t.put("_agent_payment_mode", p.get("agentPaymentMode"));
		s.insert("send_transaction", t);
		return "0";
	}

	/** The user's transactions made between the two days (yyyy/M/d), by payment status, a keyword narrowing them. */
	static List<Map<String, String>> transactions(AgentServer s, Map<String, String> p) {
		String from = AgentServer.day(p.get("dateFromString")).replace('/', '-');
		String to = AgentServer.day(p.get("dateToString")).replace('/', '-');
		String keyword = p.getOrDefault("keyword", "").toUpperCase(Locale.ROOT);
		String status = p.getOrDefault("paymentStatus", "All");
		return s.select("send_transaction", t -> {
			String day = t.get("create_date").substring(0, 10);
			String text = (t.get("ID") + "|" + t.get("sender_first_name") + " " + t.get("sender_last_name") + "|" + t.get("sender_mobile")).toUpperCase(Locale.ROOT);
			boolean statusMatches = "All".equals(status) || ("Fail Only".equals(status) ? "FAIL".equals(t.get("send_status"))
					: !"FAIL".equals(t.get("send_status")) && status.equals(t.get("payment_status") + " Only"));
			return t.get("_user_login_id").equals(p.get("userLoginID")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && text.contains(keyword) && statusMatches;
		});
	}

	static Map<String, String> chargeBand(AgentServer s, String country, String paymentMode, double amount) {
		for (Map<String, String> band : s.rows("charge_band")) {
			if (band.get("country").equalsIgnoreCase(country) && band.get("payment_mode").equalsIgnoreCase(paymentMode)
					&& amount >= amount(band.get("min")) && amount <= amount(band.get("max"))) {
				return band;
			}
		}
		return null;
	}

	static Map<String, String> wallet(AgentServer s, String walletId, String expiry) {
		Map<String, String> wallet = s.find("wallet", "wallet_id", walletId);
		return wallet != null && wallet.get("expiry").equals(expiry) ? wallet : null;
	}

	static void move(Map<String, String> from, Map<String, String> to, double amount) {
		from.put("balance", money(amount(from.get("balance")) - amount));
		to.put("balance", money(amount(to.get("balance")) + amount));
	}

	/** Logs a movement and returns its approval code. */
	static String log(AgentServer s, String table, String userId, String from, String to, double amount) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("ID", String.valueOf(s.nextId(table, "ID")));
		row.put("user_id", userId);
		row.put("from", from);
		row.put("to", to);
		row.put("amount", money(amount));
		row.put("create_date", AgentServer.now());
		s.insert(table, row);
		return "APP" + row.get("ID");
	}

	static double amount(String text) {
		try {
			return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static void copy(Map<String, String> params, Map<String, String> row, String[][] fields) {
		for (String[] field : fields) {
			String value = params.getOrDefault(field[1], "");
			row.put(field[0], field[0].endsWith("date_string") ? AgentServer.day(value) : value);
		}
	}

}
