/*
 * Answers HTTP authentication challenges by repeating the request with a Basic Authorization
 * header built once from the credentials. If the failed request already carried that exact header,
 * it returns null so OkHttp stops retrying.
 */
package de.tallatro.gross.android.http;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class BasicAuthenticator implements Authenticator {

	private final String basicAuthString;

	public BasicAuthenticator(String username, String password) {
		super();
		this.basicAuthString = buildBasicAuthString(username, password);
	}

	private String buildBasicAuthString(String username, String password) {
		return Credentials.basic(username, password);
	}

	@Override
	public Request authenticate(Route route, Response response) throws IOException {
		return basicAuthString.equals(response.request().header("Authorization")) ? null : response.request()
				.newBuilder().header("Authorization", basicAuthString).build();
	}

}
