package my.com.quavero.moneyxpress.android.ui.common.device;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rensano.android.common.util.Util;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

public class GcmIntentService extends IntentService {

    // NOTIFICATION ID

    public static final int NOTIFICATION_ID = 1;

    // constructor

    public GcmIntentService() {
        super("GcmIntentService");
    }

    // handle intent

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent with no extras shows no notification, but the wake lock is still released
        // below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle

            // account-uid
            String acctUid = extras.getString("acctUid");
            // A message addressed to another account is dropped. The wake lock is released
            // before the early return.
            if (!Util.StringIsNullOrEmpty(acctUid) && !Prefs.getCaUid(this).equals(acctUid)) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }

            // message
            String message = extras.getString("message");

            // plain messages are shown as they are; other message types get a prefix.

            if ("gcm".equals(messageType)) {

                // message may be null if the payload has no "message" key.
                sendNotification(message);

            } else {

                sendNotification(getString(R.string.gcmReceivedMessagePrefix) + messageType + ": " + message);

            }

        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // send notification.

    private void sendNotification(String msg) {

        // The pending count rises by one per notification, even though each notification replaces
        // the previous one.
        Prefs.setNotiPendCount(this, Prefs.getNotiPendCount(this) + 1);

        Intent intent = new Intent(this, NotificationListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 and no flags mean every notification reuses the same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.gcmNotificationTitle))
                        .setSound(soundUri)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // The fixed id makes each new message replace the visible notification instead of
        // stacking.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
