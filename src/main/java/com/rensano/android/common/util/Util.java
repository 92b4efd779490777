package com.rensano.android.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small string, date and asset helpers shared by the screens and the data layer.
 */
public class Util {

	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean StringIsNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * The current local time as yyyy-MM-dd HH:mm:ss, the pattern SQLiteBaseDAL reads dates back with.
	 */
	public static String GetCurrentDateTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	public static boolean checkIfInAssets(Context context, String assetPath) throws IOException {
		try {
			InputStream in = context.getAssets().open(assetPath);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the value of key from a text of "key=value" lines. A missing key or source gives "".
	 */
	public static String getKeyValueFromString(String source, String key) {
		if (StringIsNullOrEmpty(source) || StringIsNullOrEmpty(key)) {
			return "";
		}
		String[] lines = source.split("\r?\n|\r");
		for (String line : lines) {
			int pos = line.indexOf('=');
			if (pos > 0 && line.substring(0, pos).trim().equals(key)) {
				return line.substring(pos + 1).trim();
			}
		}
		return "";
	}

	public static String getUniqueKey(int length) {
		StringBuilder key = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
		}
		return key.toString();
	}

}
