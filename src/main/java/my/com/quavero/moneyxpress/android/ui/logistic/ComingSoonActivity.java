/*
 * Displays the static coming_soon layout and nothing else; it reads no extras, sets no listeners
 * and returns no result.
 */
package my.com.quavero.moneyxpress.android.ui.logistic;

import android.app.Activity;
import android.os.Bundle;

import my.com.quavero.moneyxpress.android.R;

/**
 * Coming Soon
 */

public class ComingSoonActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coming_soon);
    }
}
