package de.tallatro.gross.android.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the portal for JSON unless the request names what it accepts.
 */
public class DefaultHeaderInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		if (request.header("Accept") == null) {
			request = request.newBuilder().header("Accept", "application/json").build();
		}
		return chain.proceed(request);
	}
}
