/*
 * Launches MainActivity with a launcher intent under Robolectric, then follows the screens it
 * hands on to, for up to ten hops. Each hop waits half a second and drains the main looper. It
 * then moves to the next started activity only if the current one is finishing. Finally it prints
 * the last screen's class and title, then the visible text views it finds in a depth-first walk of
 * the window's view tree.
 */
package my.com.quavero.moneyxpress.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.com.quavero.moneyxpress.android.ui.MainActivity;

/**
 * The app's start on this host: launches MainActivity as a phone's launcher does, follows the
 * screens it hands on to, and prints what the screen then shows. Run it with the README's start
 * command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The launcher action and category give MainActivity the same intent a home screen sends
		// when the app icon is tapped.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Capped at ten hops, so screens that keep handing on to each other still end with a
		// printout.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(500);
			// Runs every task queued on the main looper, so anything posted during the sleep has
			// acted before the check below.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// A started activity only counts as the new screen when the current one is finishing;
			// if it stays open, or nothing was started, the current screen is the one printed.
			if (next == null || !activity.isFinishing()) {
				break;
			}
			// The next intent names its target class; asSubclass throws ClassCastException if that
			// class is not an Activity.
			Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(nextClass, next).setup().get();
		}
		System.out.println("== Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * Depth-first walk that returns before visiting children, so a view that is not VISIBLE hides
	 * its whole subtree; the same indent is passed to every level.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// Runtime class name of any TextView subclass, such as Button or EditText, so the
			// printout shows what kind of control holds the text.
			String kind = view.getClass().getSimpleName();
			String text = textView.getText().toString();
			// An empty EditText prints its hint in parentheses: a hint of "Phone" prints
			// "EditText: (Phone)".
			if (view instanceof EditText && text.length() == 0 && textView.getHint() != null) {
				text = "(" + textView.getHint() + ")";
			}
			if (text.length() > 0) {
				System.out.println(indent + kind + ": " + text);
			}
		}
		// Checked separately from TextView, so a view that is both would have its own text and its
		// children printed.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}

}
