/*
 * Starts any app that answers the scan action and turns its reply into a BarcodeScanResult; the
 * calling activity must pass its onActivityResult arguments to parseActivityResult.
 */
package com.rensano.android.ui.barcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Starts a barcode scanner app for a result and reads what it scanned.
 */
public class BarcodeScanHelper {

	public static final int REQUEST_CODE = 0x0000c0de;
	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	public static final String EXTRA_RESULT = "SCAN_RESULT";

	private Activity _activity;

	public BarcodeScanHelper(Activity activity) {
		_activity = activity;
	}

	/**
	 * Shows a toast instead of throwing when no installed app handles the action.
	 */
	public void initiateScan() {
		try {
			_activity.startActivityForResult(new Intent(ACTION_SCAN), REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(_activity, "No barcode scanner app is installed.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Never returns null; the contents are null for another request code, a cancelled scan or a
	 * missing intent.
	 */
	public static BarcodeScanResult parseActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			return new BarcodeScanResult(data.getStringExtra(EXTRA_RESULT));
		}
		return new BarcodeScanResult(null);
	}

}
