/*
 * Host stand-in, not part of the app: Robolectric's toast stand-in gives a text toast no view. A
 * device gives one, with its text view android.R.id.message, to apps that target SDK 29 like this
 * one, and ApplicationContext centers that text view. Registered for every run in
 * src/test/resources/robolectric.properties.
 */
package de.tallatro.gross.android.host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class DeviceToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setText(text);
		toast.setView(message);
		return toast;
	}
}
