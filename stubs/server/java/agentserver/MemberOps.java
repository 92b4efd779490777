/*
 * Replacement server: card holders (members) and their reports, sponsoring agents and members,
 * agents' photos and their commission rates per telco.
 */
package agentserver;

import static agentserver.AgentServer.bool;
import static agentserver.AgentServer.list;
import static agentserver.AgentServer.string;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MemberOps {

	/** The user types each type may sponsor, as the sponsoring screen offers them. */
	static final Map<String, List<String>> SPONSORABLE = Map.of(
			"DISTRIBUTOR", List.of("MASTER AGENT", "AGENT", "RETAILER", "MEMBER"),
			"MASTER AGENT", List.of("AGENT", "RETAILER", "MEMBER"),
			"AGENT", List.of("RETAILER", "MEMBER"));

	static void register(AgentServer s) {
		s.carserOps.put("GetUserByUserPhoneXML", p -> list("UserInfo", "User", CoreOps.usersByPhone(s, p.get("userPhone"))));

		// a new agent or member under the sponsoring user (none for Register Now); the reply is its dbcode
		s.carserOps.put("RecruitAgentWithRemarkUserType", p -> {
			String userType = p.getOrDefault("userType", "").trim().toUpperCase(Locale.ROOT);
			userType = userType.isEmpty() ? "MEMBER" : userType;
			Map<String, String> sponsor = s.find("armaster", "dbcode", p.get("userId"));
			String sponsorType = sponsor == null ? "" : sponsor.get("user_type");
			if (!"MEMBER".equals(userType) && !SPONSORABLE.getOrDefault(sponsorType, List.of()).contains(userType)) {
				throw new AgentServer.Fault("A " + (sponsorType.isEmpty() ? "new user" : sponsorType) + " may not sponsor a " + userType + ".");
			}
			if (!CoreOps.usersByPhone(s, p.get("phoneCountryCode") + p.get("phone")).isEmpty()) {
				throw new AgentServer.Fault("Phone no. " + p.get("phoneCountryCode") + p.get("phone") + " is already registered.");
			}
			return string(newAgent(s, sponsor, userType, p).get("dbcode"));
		});

		// a photo of the agent; an empty slot stores nothing
		s.carserOps.put("SaveAgentPhoto", p -> {
			if (p.getOrDefault("photo", "").isEmpty() || s.find("armaster", "dbcode", p.get("dbcode")) == null) {
				return bool(false);
			}
			int id = s.nextId("armaster_photo", "ID");
			Map<String, String> photo = new LinkedHashMap<>();
			photo.put("ID", String.valueOf(id));
			photo.put("dbcode", p.get("dbcode"));
			photo.put("deleted", "false");
			photo.put("dbcode_photo_filename", "agent-" + id + ".jpg");
			photo.put("dbcode_photo_path", "[t0ImageUri]" + s.storeFile("agent-" + id + ".jpg", Base64.getDecoder().decode(p.get("photo"))));
			s.insert("armaster_photo", photo);
			return bool(true);
		});

		// every telco with the agent's own rate, or the telco's default rate
		s.carserOps.put("GetArTelcoCommByCodeXML", p -> {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> telco : s.rows("telco")) {
				Map<String, String> own = s.select("ar_telco_comm", c -> c.get("dbcode").equals(p.get("dbcode")) && c.get("telco").equals(telco.get("name"))).stream().findFirst().orElse(null);
				Map<String, String> row = new LinkedHashMap<>();
				row.put("telco_name", telco.get("name"));
				row.put("telco_image_uri", telco.get("image_uri"));
				row.put("comm_rate", own == null ? telco.get("comm_rate") : own.get("comm_rate"));
				row.put("comm_rate_uom", own == null ? telco.get("comm_rate_uom") : own.get("comm_rate_uom"));
				rows.add(row);
			}
			return list("TelcoCommInfo", "TelcoComm", rows);
		});

		// a card holder registered by the user; the reply is its member no.
		s.carserOps.put("RegisterCardHolder", p -> {
			if (s.find("member", "card_no", p.get("cardNo").trim()) != null) {
				throw new AgentServer.Fault("Card no. " + p.get("cardNo") + " is already registered.");
			}
			String memberNo = String.format("MB%06d", s.nextId("member", "_id"));
			Map<String, String> member = new LinkedHashMap<>();
			member.put("_id", memberNo.substring(2));
			member.put("_create_user", p.get("userId"));
			member.put("business_type", p.get("businessType"));
			member.put("member_no", memberNo);
			String[][] fields = { { "card_no", "cardNo" }, { "fullname", "name" }, { "ic_no", "icNo" }, { "passport_no", "passportNo" },
					{ "phone_country_code", "phoneCountryCode" }, { "phone", "phone" }, { "nationality", "nationality" }, { "gender", "gender" },
					{ "add", "address" }, { "postcode", "postcode" }, { "state", "state" }, { "country", "country" }, { "title", "title" },
					{ "other_title", "others" }, { "e_mail", "email" }, { "mother_middle_name", "motherMaidenName" }, { "occupation_type", "occupationType" },
					{ "position", "position" }, { "comp_name", "compName" }, { "off_add", "compAddress" }, { "off_postcode", "compPostcode" },
					{ "off_state", "compState" }, { "off_country", "compCountry" }, { "off_phone_country_code", "compPhoneCountryCode" },
					{ "off_phone", "compPhone" }, { "off_phone_ext", "compPhoneExt" }, { "business_nature", "businessNature" } };
			for (String[] field : fields) {
				member.put(field[0], p.getOrDefault(field[1], ""));
			}
			member.put("birth_date_string", AgentServer.day(p.get("dateOfBirthString")));
			member.put("city", "");
			member.put("credit_onhand", "0.00");
			s.insert("member", member);
			return string(memberNo);
		});

		s.carserOps.put("SaveCardHolderPhoto", p -> {
			if (p.getOrDefault("photo", "").isEmpty() || s.find("member", "member_no", p.get("memberNo")) == null) {
				return bool(false);
			}
			int id = s.nextId("member_photo", "_id");
			Map<String, String> photo = new LinkedHashMap<>();
			photo.put("_id", String.valueOf(id));
			photo.put("member_no", p.get("memberNo"));
			photo.put("path", s.storeFile("member-" + id + ".jpg", Base64.getDecoder().decode(p.get("photo"))));
			s.insert("member_photo", photo);
			return bool(true);
		});

		// the card holders the user registered; a keyword narrows them
		s.carserOps.put("GetCardHolderByKeywordXML", p -> {
			String keyword = p.getOrDefault("keyword", "").toUpperCase(Locale.ROOT);
			return list("MemberInfo", "Member", s.select("member", m -> m.get("_create_user").equals(p.get("userId"))
					&& (m.get("member_no") + "|" + m.get("card_no") + "|" + m.get("fullname") + "|" + m.get("passport_no") + "|" + m.get("phone")).toUpperCase(Locale.ROOT).contains(keyword)));
		});
		// a member user's own card holder record
		s.carserOps.put("GetCardHolderByUserIDXML", p -> list("MemberInfo", "Member", s.select("member", m -> m.get("_create_user").equals(p.get("userId")))));

		// the card holder's record as a PDF this server serves
		s.carserOps.put("GenerateCardHolderReport", p -> {
			Map<String, String> m = s.find("member", "member_no", p.get("memberNo"));
			if (m == null) {
				return string("");
			}
			List<String> lines = new ArrayList<>();
			lines.add("Card Holder " + m.get("member_no"));
			lines.add("");
			for (String field : new String[] { "card_no", "title", "fullname", "passport_no", "nationality", "birth_date_string", "gender", "phone_country_code",
					"phone", "e_mail", "add", "postcode", "state", "country", "occupation_type", "comp_name", "position" }) {
				lines.add(field.replace('_', ' ') + ": " + m.get(field));
			}
			return string(s.storeFile("card-holder-" + m.get("member_no") + ".pdf", pdf(lines)));
		});
	}

	/** A new agent or member with its user (a password sent by SMS) and an empty credit row. */
	static Map<String, String> newAgent(AgentServer s, Map<String, String> sponsor, String userType, Map<String, String> p) {
		String sponsorType = sponsor == null ? "" : sponsor.get("user_type");
		String dbcode = String.format("%s%04d", userType.substring(0, 1), s.nextId("armaster", "_no") + 1000);
		Map<String, String> agent = new LinkedHashMap<>();
		agent.put("_no", String.valueOf(Integer.parseInt(dbcode.substring(1)) - 1000));
		agent.put("business_type", p.getOrDefault("businessType", ""));
		agent.put("dbcode", dbcode);
		agent.put("sponsor", sponsor == null ? "" : sponsor.get("dbcode"));
		agent.put("distributor", sponsor == null ? "" : "DISTRIBUTOR".equals(sponsorType) ? sponsor.get("dbcode") : sponsor.get("distributor"));
		agent.put("name", p.getOrDefault("name", ""));
		agent.put("nick_name", p.getOrDefault("name", ""));
		agent.put("ic_no", p.getOrDefault("icNo", ""));
		agent.put("phone_country_code", p.getOrDefault("phoneCountryCode", ""));
		agent.put("phone", p.getOrDefault("phone", ""));
		agent.put("e_mail", p.getOrDefault("email", ""));
		agent.put("remark1", p.getOrDefault("remark1", ""));
		agent.put("remark2", p.getOrDefault("remark2", ""));
		agent.put("remark3", p.getOrDefault("remark3", ""));
		agent.put("user_type", userType);
		agent.put("mobile_topup_pin", p.getOrDefault("mobileTopUpPin", ""));
		agent.put("create_user", p.getOrDefault("userId", ""));
		s.insert("armaster", agent);
		String password = String.format("%06d", CoreOps.RANDOM.nextInt(1000000));
		Map<String, String> user = new LinkedHashMap<>();
		user.put("user_id", dbcode);
		user.put("_pwd", password);
		user.put("create_date", AgentServer.now());
		user.put("edit_date", AgentServer.now());
		s.insert("user", user);
		AirtimeOps.credit(s, dbcode);
		CoreOps.sms(s, p.getOrDefault("phoneCountryCode", "") + p.getOrDefault("phone", ""), "Welcome. Your user id is " + dbcode + " and your password is " + password);
		return agent;
	}

	/** A one-page PDF of text lines in Helvetica. */
	static byte[] pdf(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 790 Td 14 TL\n");
		for (String line : lines) {
			text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
		}
		text.append("ET");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = out.length();
			out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			out.append(String.format("%010d 00000 n \n", offset));
		}
		out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

}
