/*
 * Opens the SQLite database named and versioned by Common for the given context; TelcoDAL passes
 * the same pair, so both use one database file.
 */
package my.com.quavero.moneyxpress.android.dal.common;

import android.content.Context;

import com.rensano.android.data.SQLiteBaseDAL;

import my.com.quavero.moneyxpress.android.ui.common.Common;

public class Visa2uMobileDbDAL extends SQLiteBaseDAL {
	public Visa2uMobileDbDAL(Context context) {
		super(context,
				Common.getVisa2uMobileDbName(context), Common.getVisa2uMobileDbVersion(context));
	}

	@Override
	public void checkDatabase() {
		super.checkDatabase();
	}

}
