/*
 * Replacement server: the agent's own account: profile, photos, transaction PIN, password and
 * pay modes. One-time passwords go out by SMS (the sms table) and come back to the app, which
 * compares them.
 */
package agentserver;

import static agentserver.AgentServer.bool;
import static agentserver.AgentServer.list;
import static agentserver.AgentServer.string;

import java.util.Base64;
import java.util.Map;

class AccountOps {

	static void register(AgentServer s) {
		s.carserOps.put("SaveAgentProfileWithRemark", p -> {
			Map<String, String> agent = s.find("armaster", "dbcode", p.get("userId"));
			if (agent == null || p.getOrDefault("fullName", "").trim().isEmpty()) {
				return bool(false);
			}
			agent.put("name", p.get("fullName"));
			agent.put("e_mail", p.get("email"));
			agent.put("remark1", p.get("remark1"));
			agent.put("remark2", p.get("remark2"));
			return bool(true);
		});

		// the agent's photos that are not deleted, oldest first
		s.carserOps.put("GetArmasterPhotoForCodeXML", p -> list("ArmasterPhotoInfo", "ArmasterPhoto",
				s.select("armaster_photo", a -> a.get("dbcode").equals(p.get("dbcode")) && !"true".equals(a.get("deleted")))));

		// replaces a photo the user owns
		s.carserOps.put("UpdateAgentPhoto", p -> {
			Map<String, String> photo = s.find("armaster_photo", "ID", p.get("id"));
			if (photo == null || !photo.get("dbcode").equals(p.get("userId")) || p.getOrDefault("photo", "").isEmpty()) {
				return bool(false);
			}
			photo.put("dbcode_photo_path", "[t0ImageUri]" + s.storeFile("agent-" + photo.get("ID") + "-" + AgentServer.now().replaceAll("\\D", "") + ".jpg",
					Base64.getDecoder().decode(p.get("photo"))));
			return bool(true);
		});

		s.carserOps.put("RequestOTP", p -> {
			Map<String, String> agent = s.find("armaster", "dbcode", p.get("userId"));
			return string(agent == null ? "" : otp(s, agent.get("phone_country_code") + agent.get("phone")));
		});
		s.carserOps.put("RequestPasswordOTP", p -> string(CoreOps.usersByPhone(s, p.get("phone")).size() == 1 ? otp(s, p.get("phone")) : ""));

		s.carserOps.put("SaveAgentMobileTopUpPin", p -> {
			Map<String, String> agent = s.find("armaster", "dbcode", p.get("userId"));
			if (agent == null || p.getOrDefault("mobileTopUpPin", "").length() < 6) {
				return bool(false);
			}
			agent.put("mobile_topup_pin", p.get("mobileTopUpPin"));
			return bool(true);
		});

		s.carserOps.put("SaveUserPassword", p -> {
			Map<String, String> user = s.find("user", "user_id", p.get("userId"));
			if (user == null || p.getOrDefault("password", "").length() < 6) {
				return bool(false);
			}
			user.put("_pwd", p.get("password"));
			user.put("edit_date", AgentServer.now());
			return bool(true);
		});

		// names the wallet or prepaid card of one pay mode
		s.carserOps.put("SavePayMode", p -> {
			Map<String, String> agent = s.find("armaster", "dbcode", p.get("userId"));
			String prefix = "FelmoPay".equals(p.get("payMode")) ? "felmo" : "Finexus Visa Prepaid".equals(p.get("payMode")) ? "finexus" : "Hot Wallet".equals(p.get("payMode")) ? "hot" : null;
			if (agent == null || prefix == null) {
				return bool(false);
			}
			agent.put(prefix + "_wallet_id", p.get("walletID"));
			agent.put(prefix + "_wallet_expdt", p.get("expiryDate"));
			return bool(true);
		});
	}

	/** A six-digit one-time password sent to the phone by SMS. */
	static String otp(AgentServer s, String phone) {
		String otp = String.format("%06d", CoreOps.RANDOM.nextInt(1000000));
		CoreOps.sms(s, phone, "Your one-time password is " + otp);
		return otp;
	}

}
