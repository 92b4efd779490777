/*
 * Collects string extras and sends them with an intent for the capture action, started for a
 * result under REQUEST_CODE.
 */
package com.rensano.android.ui.ocr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Starts an OCR capture app for a result, with the extras given.
 */
public class OcrHelper {

	public static final int REQUEST_CODE = 0x0000c0df;
	public static final String ACTION_CAPTURE = "com.rensano.android.ocr.CAPTURE";

	private Activity _activity;
	/**
	 * Kept across calls: a repeated key overwrites the earlier value, and every later initiateScan
	 * sends all extras added so far.
	 */
	private Bundle _extras = new Bundle();

	public OcrHelper(Activity activity) {
		_activity = activity;
	}

	public void addExtra(String key, String value) {
		_extras.putString(key, value);
	}

	public void initiateScan() {
		try {
			_activity.startActivityForResult(new Intent(ACTION_CAPTURE).putExtras(_extras), REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(_activity, "No OCR app is installed.", Toast.LENGTH_LONG).show();
		}
	}

}
