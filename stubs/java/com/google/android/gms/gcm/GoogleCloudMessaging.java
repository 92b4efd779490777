/*
 * Stand-in for Google Cloud Messaging (not served by any registry): it hands out a registration id
 * of its own, kept for the app's lifetime, and reads a push message's type from its intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging _instance;
	private String _registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (_instance == null) {
			_instance = new GoogleCloudMessaging();
		}
		return _instance;
	}

	public synchronized String register(String... senderIds) {
		if (_registrationId == null) {
			_registrationId = "reg-" + UUID.randomUUID().toString();
		}
		return _registrationId;
	}

	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
	}

}
