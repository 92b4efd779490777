/*
 * Holds one stored photo entry for an account, with its file name, path and a deleted flag that
 * starts false.
 */
package my.com.quavero.moneyxpress.android.info.armaster;

import java.io.Serializable;

public class ArmasterPhotoInfo implements Serializable {
	public class ArmasterPhoto implements Serializable {
		public String ID = "";

		public String dbcode = "";
		public String dbcode_photo_filename = "";
		public String dbcode_photo_path = "";
		public boolean deleted = false;
	}
}
