/*
 * Checks notifications from four sides. The first test shows the list of sent messages to a
 * signed-in agent. Another follows a push through the broadcast receiver and intent service to the
 * pending count and a system notification that opens that list. The last two check the toast for a
 * failed device registration and that a push for another company changes nothing.
 */
package my.com.quavero.moneyxpress.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rensano.android.device.MsgOutboxInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.device.DeviceActivity;
import my.com.quavero.moneyxpress.android.ui.common.device.GcmBroadcastReceiver;
import my.com.quavero.moneyxpress.android.ui.common.device.GcmIntentService;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

public class NotificationTest extends AppTest {

	@Test
	public void notificationListShowsTheSentMessagesNewestFirst() {
		MainActivity main = signIn("60123450003", "agent123");
		NotificationListActivity list = openRow(main, R.string.mainActionNotificationList, NotificationListActivity.class);

		// The server's seed holds two sent messages; item 0, the newest, is the maintenance
		// notice.
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("System maintenance on Sunday from 01:00 to 03:00.", 
				((MsgOutboxInfo.MsgOutbox) list.getListAdapter().getItem(0)).send_msg);
	}

	@Test
	public void pushIsCountedAndNotifiedWithTheListToOpen() {
		Context context = RuntimeEnvironment.getApplication();
		// Only pushes whose acctUid equals this stored company uid are counted.
		Prefs.setCaUid(context, "DEMO");
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("acctUid", "DEMO").putExtra("message", "Rates changed");
		// Sent explicitly to GcmBroadcastReceiver; settle runs the queued work, so the service
		// start it makes is recorded.
		context.sendOrderedBroadcast(push.setClass(context, GcmBroadcastReceiver.class), null);
		settle();

		Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), serviceIntent.getComponent().getClassName());
		// Robolectric only records the service start, so the service is built here and
		// handleIntent runs its work synchronously.
		Robolectric.buildIntentService(GcmIntentService.class, serviceIntent).create().handleIntent();

		// One matching push raises the pending count from 0 to 1.
		assertEquals(1, Prefs.getNotiPendCount(context));
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Rates changed", shadowOf(notification).getContentText().toString());
		// The notification's content intent opens NotificationListActivity.
		assertEquals(NotificationListActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void failedDeviceRegistrationShowsTheServiceError() {
		Context context = RuntimeEnvironment.getApplication();
		Prefs.setCaUid(context, "DEMO");
		// With the device flagged by setCaRegDevice and the GCM URL pointed at a path the server
		// does not serve, DeviceActivity's registration call fails.
		Prefs.setCaRegDevice(context, true);
		Prefs.setCaGcmWsUrl(context, server.baseUrl() + "/nowhere");
		start(DeviceActivity.class, new Intent());

		// The toast prefixes the service's own error, which names the path and the
		// SaveDeviceProfileXML operation.
		assertEquals("Device registration error: No such operation: /nowhere/SaveDeviceProfileXML", toast());
	}

	@Test
	public void pushForAnotherCompanyIsDropped() {
		Context context = RuntimeEnvironment.getApplication();
		Prefs.setCaUid(context, "DEMO");
		Intent push = new Intent().putExtra("acctUid", "OTHER").putExtra("message", "Not for us");
		// Skips the receiver and hands the push straight to the service; acctUid OTHER does not
		// match DEMO, so the count stays 0.
		Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
		assertEquals(0, Prefs.getNotiPendCount(context));
	}

}
