/*
 * Runs MainActivity with nothing stored and no local server, and checks that it hands on to
 * LoginActivity. It then builds that screen from the same intent to see that its uid field and
 * Login button are present.
 */
package my.com.quavero.moneyxpress.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.com.quavero.moneyxpress.android.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startWithoutCompanyLoginOpensLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// With no company login stored, MainActivity starts LoginActivity straight away.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.loginUidEditText));
		// Compares against the literal "Login", so this checks the default-locale button text.
		assertEquals("Login", ((Button) login.findViewById(R.id.loginButton)).getText().toString());
	}

}
