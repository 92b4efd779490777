/*
 * Screen with one button that launches a barcode scan through BarcodeScanHelper and shows the
 * scanned contents in a text view when that scan returns. onCreate binds the views and wires the
 * button to scan(), and the scan's result comes back through onActivityResult.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensano.android.ui.barcode.BarcodeScanHelper;
import com.rensano.android.ui.barcode.BarcodeScanResult;
import com.rensano.android.ui.ocr.OcrHelper;

import my.com.quavero.moneyxpress.android.R;

public class OCRActivity extends Activity {
	protected ProgressBar _searchProgressBar;
	protected TextView _ocrTextView2;
	protected TextView _ocrStatusTextView2;
    protected Button btnOCR;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocr);

		_searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
		btnOCR = (Button)findViewById(R.id.btnOCR);
		_ocrTextView2 = (TextView)findViewById(R.id.ocrTextView2);
		_ocrStatusTextView2 = (TextView)findViewById(R.id.ocrStatusTextView2);
		
		_searchProgressBar.setVisibility(View.INVISIBLE);

		btnOCR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	scan(v);
            }
        });
	}

	/**
	 * Starts a capture through OcrHelper, adding the validCode extra before initiateScan so it
	 * goes out with the scan request.
	 */
	private void startCaptureOcrApp()
	{
		OcrHelper ocrHelper = new OcrHelper(this);
		ocrHelper.addExtra("validCode", "YOUR_VALID_CODE");
		ocrHelper.initiateScan();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// The request code, result code and intent are passed through unfiltered, so deciding
		// whether this result came from a scan is left to parseActivityResult.
		BarcodeScanResult barcodeScanResult = BarcodeScanHelper.parseActivityResult(requestCode, resultCode, intent);
		String scanContent = barcodeScanResult.getContents();

		_ocrTextView2.setText(scanContent);
	}
	
	public void scan(View view)
	{
		BarcodeScanHelper barcodeScanHelper = new BarcodeScanHelper(this);
		barcodeScanHelper.initiateScan();
	}
}
