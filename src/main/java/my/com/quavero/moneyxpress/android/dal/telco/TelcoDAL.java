/*
 * Reads, bulk-inserts and wipes rows of the m_telco table, passing TelcoInfo.Telco as the row type
 * to the base class helpers. Each method gets a database handle and closes it in a finally block,
 * so none stays open after a call, even when the call throws. Inserts and deletes run inside a
 * transaction, so a failure part-way leaves the table as it was. The methods share no state
 * besides the database, so they can be called in any order.
 */
package my.com.quavero.moneyxpress.android.dal.telco;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rensano.android.data.SQLiteBaseDAL;

import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.info.telco.TelcoInfo;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class TelcoDAL extends SQLiteBaseDAL {
	public TelcoDAL(Context context) {
		super(
				context,
				Common.getVisa2uMobileDbName(context),
				Common.getVisa2uMobileDbVersion(context));
	}

	private static final String SQL_TABLE_NAME = "m_telco";

	
	public List<TelcoInfo.Telco> getAllTelco() throws Exception {
		List<TelcoInfo.Telco> output = null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// Only rows whose deleted column is "0" are returned; rows with any other deleted
			// value are left out.
			String where = "";
			ArrayList<String> listValues = new ArrayList<String>();
			
			where += "deleted = ?"; listValues.add("0");
								
			output = selectFill(db, TelcoInfo.Telco.class, SQL_TABLE_NAME, 
					false, null, where, listValues.toArray(new String[listValues.size()]), // Query Where
					null, null, null, null);
			
			
		} finally {
			db.close();
		}
		
		return output;
	}
	
	public long insertTelcoList(List<TelcoInfo.Telco> listTelco) throws Exception {
		long totalInserted = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		try {
			totalInserted = fullUpdate(db, QueryType.INSERT, listTelco, TelcoInfo.Telco.class, SQL_TABLE_NAME, 
					null, null);
			
			db.setTransactionSuccessful();
		} finally {
			// A failure rolls back the transaction and is passed on to the caller.
			// endTransaction must run before close, or the pending transaction is left open.
			db.endTransaction();
			db.close();
		}
		
		// Only reached when the transaction was committed.
		return totalInserted;
	}
	
	public int deleteAllTelco() throws Exception {
		int totalDeleted = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		try {			
			// A null where clause and null arguments target every row, including those that
			// getAllTelco filters out by their deleted flag.
			totalDeleted = db.delete(SQL_TABLE_NAME, 
					null, null);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		
		return totalDeleted;
	}
}
