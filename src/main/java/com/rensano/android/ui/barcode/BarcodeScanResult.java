package com.rensano.android.ui.barcode;

/**
 * What a barcode scanner app returned; the contents are null when nothing was scanned.
 */
public class BarcodeScanResult {

	private final String _contents;

	BarcodeScanResult(String contents) {
		_contents = contents;
	}

	public String getContents() {
		return _contents;
	}

}
