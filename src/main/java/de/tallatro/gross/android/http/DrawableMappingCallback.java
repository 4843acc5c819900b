/*
 * Decodes the body of a finished OkHttp call into a Drawable named drawableName, closes the
 * response and hands the Drawable to the listener. Failed calls are only logged, so the listener
 * is not called for them.
 */
package de.tallatro.gross.android.http;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DrawableMappingCallback implements Callback {

	private final String TAG = DrawableMappingCallback.class.getSimpleName();
	private final ResultDisplayer<Drawable> listener;
	private final String drawableName;

	public DrawableMappingCallback(String drawableName, ResultDisplayer<Drawable> listener) {
		super();
		this.listener = listener;
		this.drawableName = drawableName;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		Log.e(TAG, e.getLocalizedMessage(), e);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {

		Drawable drawable = Drawable.createFromStream(response.body().byteStream(), drawableName);
		response.close();
		// OkHttp calls back on its own threads, so delivery is posted to the main looper; a null
		// listener is skipped.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.displayHttpCallResult(drawable);
				}
			}
		});
	}
}
