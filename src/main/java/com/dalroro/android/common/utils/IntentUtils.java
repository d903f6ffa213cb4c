/*
 * Thin wrappers that build intents and start them at once from the given context.
 */
package com.dalroro.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents the screens start: activities, the dialer and the SMS editor.
 */
public class IntentUtils {

	public static Intent onCreateIntent(Context context, Class<?> cls) {
		return new Intent(context, cls);
	}

	public static void startAct(Context context, Class<?> cls) {
		// No flags are added, so the context should be an activity; starting from another kind of
		// context without FLAG_ACTIVITY_NEW_TASK throws.
		context.startActivity(onCreateIntent(context, cls));
	}

	/** Opens the dialer with phone, or calls it at once when call is true. */
	public static void onIntentCall(Context context, String phone, boolean call) {
		// ACTION_CALL needs the CALL_PHONE permission and throws SecurityException without it;
		// ACTION_DIAL needs no permission.
		context.startActivity(new Intent(call ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
				Uri.parse("tel:" + phone)));
	}

	/** Opens the SMS editor for an "sms:…" uri with body. */
	public static void sendSms(Context context, String smsUri, String body) {
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsUri));
		// "sms_body" is the extra that messaging apps read for the prefilled text.
		it.putExtra("sms_body", body);
		context.startActivity(it);
	}
}
