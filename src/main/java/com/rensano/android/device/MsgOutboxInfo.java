package com.rensano.android.device;

import java.io.Serializable;
import java.util.Date;

/**
 * MsgOutbox Info: a message sent to this device
 */
public class MsgOutboxInfo implements Serializable {

	/*
	 * MsgOutbox class
	 */
	public class MsgOutbox implements Serializable {
		public String send_msg = "";
		public Date in_date = null;
		public String in_time = "";
	}
}
