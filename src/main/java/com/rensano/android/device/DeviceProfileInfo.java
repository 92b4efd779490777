package com.rensano.android.device;

import java.io.Serializable;

/**
 * DeviceProfile Info
 */
public class DeviceProfileInfo implements Serializable {

	/*
	 * DeviceProfile class: the push registration id saved for this device
	 */
	public class DeviceProfile implements Serializable {
		public String reg_id = "";
	}
}
