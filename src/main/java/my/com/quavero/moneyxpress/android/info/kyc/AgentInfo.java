/*
 * Holds one payout agent entry with its address, branch, bank and location identifiers;
 * KycInfo.Kyc carries matching beneficiary bank and agent fields.
 */
package my.com.quavero.moneyxpress.android.info.kyc;

import java.io.Serializable;

public class AgentInfo implements Serializable {
	public class Agent implements Serializable {
		public String address = "";
		public String agent = "";
		public String bank_branchid = "";
		public String bank_branchstate = "";
		public String bankid = "";
		public String branch = "";
		public String locationid = "";
		public String payout_agent_id = "";
	}
}
