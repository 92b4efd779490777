/*
 * Replacement server: sign-in of users, user types, app images, device profiles and messages.
 */
package agentserver;

import static agentserver.AgentServer.bool;
import static agentserver.AgentServer.digits;
import static agentserver.AgentServer.list;
import static agentserver.AgentServer.string;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CoreOps {

	static final String INVALID_PHONE_LOGIN = "Invalid user phone/password.";
	static final String MANY_USERS_FOR_PHONE = "This phone no. registered under more than 1 user. Not allowed to login.";
	static final SecureRandom RANDOM = new SecureRandom();

	static void register(AgentServer s) {
		// user id and password: the user id, or the refusal the screen shows
		s.carserOps.put("GetUserByUserIdPwd", p -> {
			Map<String, String> user = s.find("user", "user_id", p.get("userId"));
			boolean ok = user != null && user.get("_pwd").equals(p.get("userPwd"));
			return string(ok ? user.get("user_id") : "Invalid user id/password.");
		});

		// phone and password: the user id; with no password, a reset that texts a new one
		s.carserOps.put("GetUserByUserPhonePwd", p -> {
			List<Map<String, String>> users = usersByPhone(s, p.get("userPhone"));
			if (users.size() > 1) {
				return string(MANY_USERS_FOR_PHONE);
			}
			if (users.isEmpty()) {
				return string(INVALID_PHONE_LOGIN);
			}
			Map<String, String> user = users.get(0);
			if (p.getOrDefault("userPwd", "").isEmpty()) {
				String pwd = String.format("%06d", RANDOM.nextInt(1000000));
				user.put("_pwd", pwd);
				user.put("edit_date", AgentServer.now());
				Map<String, String> agent = s.find("armaster", "dbcode", user.get("user_id"));
				sms(s, agent.get("phone_country_code") + agent.get("phone"), "Your new password is " + pwd);
				return string("Reset Password Success");
			}
			return string(user.get("_pwd").equals(p.get("userPwd")) ? user.get("user_id") : INVALID_PHONE_LOGIN);
		});

		s.carserOps.put("GetArmasterByDbcodeXML", p -> list("ArmasterInfo", "Armaster", s.select("armaster", a -> a.get("dbcode").equals(p.get("dbcode")))));

		s.carserOps.put("GetUserTypeByDbcodeXML", p -> {
			Map<String, String> agent = s.find("armaster", "dbcode", p.get("dbcode"));
			return string(agent == null ? "" : agent.get("user_type"));
		});

		// the agent's app background; an agent without one shows its distributor's
		s.carserOps.put("GetArmasterAppPhotoForCodeXML", p -> {
			List<Map<String, String>> rows = new ArrayList<>();
			Map<String, String> agent = s.find("armaster", "dbcode", p.get("dbcode"));
			if (agent != null) {
				String path = agent.getOrDefault("app_background_photo_path", "");
				Map<String, String> distributor = s.find("armaster", "dbcode", agent.get("distributor"));
				if (path.isEmpty() && distributor != null) {
					path = distributor.getOrDefault("app_background_photo_path", "");
				}
				Map<String, String> row = new LinkedHashMap<>();
				row.put("dbcode", agent.get("dbcode"));
				row.put("app_background_photo_path", path);
				rows.add(row);
			}
			return list("ArmasterInfo", "Armaster", rows);
		});

		// one profile per app, company account and registration id
		s.msgrOps.put("SaveDeviceProfileXML", p -> {
			List<Map<String, String>> found = s.select("device_profile", r -> r.get("app_id").equals(p.get("appId"))
					&& r.get("acct_uid").equals(p.get("acctUid")) && r.get("reg_id").equals(p.get("regId")));
			Map<String, String> profile = found.isEmpty() ? s.insert("device_profile", new LinkedHashMap<>()) : found.get(0);
			profile.put("app_id", p.get("appId"));
			profile.put("acct_uid", p.get("acctUid"));
			profile.put("reg_id", p.get("regId"));
			profile.put("app_version", p.get("appVersion"));
			profile.put("remark", p.get("remark"));
			return bool(true);
		});

		// the company account's newest messages of a status, for every device or this one
		s.msgrOps.put("GetLastMsgOutboxForDeviceXML", p -> {
			List<Map<String, String>> rows = s.select("msg_outbox", r -> r.get("_acct_uid").equalsIgnoreCase(p.get("acctUid"))
					&& r.get("status").equals(p.get("statusString"))
					&& (r.getOrDefault("_reg_id", "").isEmpty() || r.get("_reg_id").equals(p.get("regId"))));
			rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("in_date") + r.get("in_time")).reversed());
			int count = Integer.parseInt(p.getOrDefault("count", "50"));
			return list("MsgOutboxInfo", "MsgOutbox", rows.subList(0, Math.min(count, rows.size())));
		});
	}

	/** One transaction PIN per agent, mobile_topup_pin, guards every kind of transaction. */
	static boolean pinMatches(AgentServer s, String dbcode, String pin) {
		Map<String, String> agent = s.find("armaster", "dbcode", dbcode);
		return agent != null && !agent.getOrDefault("mobile_topup_pin", "").isEmpty() && agent.get("mobile_topup_pin").equals(pin);
	}

	/** Users whose phone digits equal the typed ones, with or without the country code. */
	static List<Map<String, String>> usersByPhone(AgentServer s, String phone) {
		String typed = digits(phone);
		return s.select("user", u -> {
			Map<String, String> agent = s.find("armaster", "dbcode", u.get("user_id"));
			return agent != null && !typed.isEmpty() && (typed.equals(digits(agent.get("phone_country_code") + agent.get("phone"))) || typed.equals(digits(agent.get("phone"))));
		});
	}

	/** The SMS the server would send: kept in the sms table. */
	static void sms(AgentServer s, String phone, String text) {
		Map<String, String> sms = new LinkedHashMap<>();
		sms.put("phone", phone);
		sms.put("text", text);
		sms.put("date", AgentServer.now());
		s.insert("sms", sms);
	}

}
