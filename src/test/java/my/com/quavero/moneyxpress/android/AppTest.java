package my.com.quavero.moneyxpress.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.os.Looper;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import agentserver.AgentServer;
import my.com.quavero.moneyxpress.android.ui.MainAction;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.UserLoginByPhoneActivity;
import my.com.quavero.moneyxpress.android.ui.common.device.DeviceActivity;
import my.com.quavero.moneyxpress.android.ui.LoginActivity;

/**
 * Runs the app's screens in Robolectric against the replacement server, started in-process on a
 * free port with the seed data for each test. Background tasks run on one background thread; settle() waits for them and delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DeviceSpinner.class)
public abstract class AppTest {

	protected static AgentServer server;

	@Before
	public void startServer() throws Exception {
		server = new AgentServer(0, Paths.get("stubs/server/seed.txt"));
		server.start();
		System.setProperty("clientacct.server", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The background thread the screens' tasks run on, one after another as AsyncTask runs them. */
	protected static final ThreadPoolExecutor background = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

	@Before
	public void runTasksInBackground() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * A spinner that tells its listener of a new selection on its next layout, as a device does,
	 * rather than at once.
	 */
	@Implements(AbsSpinner.class)
	public static class DeviceSpinner extends ShadowAbsSpinner {
		@RealObject
		private AbsSpinner realSpinner;

		@Implementation
		@Override
		protected void setSelection(int position) {
			Shadow.directlyOn(realSpinner, AbsSpinner.class, "setSelection", ReflectionHelpers.ClassParameter.from(int.class, position));
		}
	}

	/** The host's media store, as far as a camera request needs it: a scanned file keeps its own path. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, extras != null ? extras.getParcelable(Intent.EXTRA_STREAM) : Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Lets the main thread and the background tasks run until neither has anything left to do. */
	protected static void settle() {
		int quiet = 0;
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			boolean busy = background.getCompletedTaskCount() < background.getTaskCount();
			quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			if (busy) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the activity that the given one started last, as the host would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Picks the spinner entry with the given text. */
	protected static void select(Activity activity, int id, String text) {
		pick(activity, id, text);
		settle();
	}

	/** Sets the spinner to the entry with the given text; its listener hears of it on the next layout. */
	protected static void pick(Activity activity, int id, String text) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no entry " + text + " in " + activity.getResources().getResourceEntryName(id));
	}

	/** Hands the result the child screen finished with back to the screen that started it. */
	protected static void returnResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** Answers the camera request the button makes with a small JPEG, as the camera app would. */
	protected static void takePhoto(Activity activity, int buttonId) throws Exception {
		click(activity, buttonId);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		settle();
	}

	/** Clicks a report button and checks that the document it opens is a PDF that the server serves. */
	protected static void assertPdfOpened(Activity activity, int buttonId) throws Exception {
		click(activity, buttonId);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent view = chooser.hasExtra(Intent.EXTRA_INTENT) ? (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
		assertEquals("application/pdf", view.getType());
		try (InputStream in = new URL(view.getData().toString()).openStream()) {
			assertEquals("%PDF", new String(in.readNBytes(4), "ISO-8859-1"));
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	protected static String text(Activity activity, int id) {
		return activity.getString(id);
	}

	/** Clicks the menu row with the given label and starts the screen it opens. */
	protected static <T extends Activity> T openRow(ListActivity menu, int labelId, Class<T> expected) {
		ListAdapter adapter = menu.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((MainAction) adapter.getItem(i)).getLabel().equals(menu.getString(labelId))) {
				menu.getListView().performItemClick(null, i, i);
				settle();
				return next(menu, expected);
			}
		}
		throw new AssertionError("no row " + menu.getString(labelId));
	}

	/** Chooses an action bar item, as a tap on it does. */
	protected static boolean chooseMenu(Activity activity, int itemId) {
		boolean handled = ((com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener) activity).onMenuItemSelected(0,
				new ActionMenuItem(activity, 0, itemId, 0, 0, ""));
		settle();
		return handled;
	}

	/** Waits for the image loader to put an image into the view. */
	protected static boolean imageShown(ImageView view) throws InterruptedException {
		for (int i = 0; i < 50 && view.getDrawable() == null; i++) {
			Thread.sleep(100);
			settle();
		}
		return view.getDrawable() != null;
	}

	/** Company sign-in and user sign-in by phone through the screens; returns the main menu. */
	protected static MainActivity signIn(String phone, String password) {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.loginUidEditText, "demo");
		click(login, R.id.loginButton);
		DeviceActivity device = next(login, DeviceActivity.class);
		MainActivity beforeUser = next(device, MainActivity.class);
		UserLoginByPhoneActivity userLogin = next(beforeUser, UserLoginByPhoneActivity.class);
		type(userLogin, R.id.loginPhoneEditText, phone);
		type(userLogin, R.id.loginPwdEditText, password);
		click(userLogin, R.id.loginButton);
		return next(userLogin, MainActivity.class);
	}

}
