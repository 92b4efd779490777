package com.rensano.android.device;

import java.io.Serializable;

/**
 * AcctProfile Info
 */
public class AcctProfileInfo implements Serializable {

	/*
	 * AcctProfile class: one messenger account; acct_misc holds its settings as "key=value" lines
	 */
	public class AcctProfile implements Serializable {
		public String acct_no = "";
		public String acct_misc = "";
	}
}
