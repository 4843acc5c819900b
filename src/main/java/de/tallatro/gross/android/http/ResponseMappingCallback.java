/*
 * OkHttp callback that reads the whole response body as a string, maps it with Jackson to type T
 * while ignoring unknown JSON properties, and passes the result to the displayer on the main
 * thread. Transport failures and unreadable or unmappable bodies deliver null instead. Nothing is
 * delivered once the call has been cancelled.
 */
package de.tallatro.gross.android.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectReader;

public class ResponseMappingCallback<T> implements Callback {

	private final String TAG = ResponseMappingCallback.class.getSimpleName();
	private final ResultDisplayer<T> resultDisplayer;
	private final ObjectReader objectReader;

	public ResponseMappingCallback(ResultDisplayer<T> resultDisplayer, Class<T> clazz) {
		super();
		this.resultDisplayer = resultDisplayer;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectReader = mapper.reader(clazz);
	}

	@Override
	public void onResponse(Call call, Response response) {
		try {
			// Every status code is mapped the same way, e.g. a 404 page that is not valid JSON
			// raises a Jackson IOException and delivers null.
			T result = objectReader.readValue(response.body().string());
			if (!call.isCanceled()) {
				notifyDisplayer(result);
			}

		} catch (IOException e) {
			Log.w(TAG, e.getLocalizedMessage(), e);
			if (!call.isCanceled()) {
				notifyDisplayer(null);
			}
		} finally {
			// Runs on both the mapped and the failed path, so the body is closed either way.
			response.body().close();
		}
	}

	@Override
	public void onFailure(Call call, IOException e) {
		Log.e(TAG, e.getLocalizedMessage(), e);
		if (!call.isCanceled()) {
			notifyDisplayer(null);
		}
	}

	private void notifyDisplayer(final T result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (resultDisplayer != null) {
					resultDisplayer.displayHttpCallResult(result);
				}
			}
		});
	}

}
