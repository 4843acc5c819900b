/*
 * Wraps one OkHttpClient set up with a default-header interceptor, Basic authentication, retry on
 * connection failure and a 20-second connect timeout. It creates GET and POST calls on that client
 * that forbid storing the response in a cache, and returns them unstarted. With a non-empty
 * certificate list, TLS uses a socket factory from an SslContext that SslUtil builds from those
 * certificates. An empty list keeps OkHttp's default TLS setup, the same as the constructor
 * without certificates.
 */
package de.tallatro.gross.android.http;

import de.tallatro.gross.android.util.SslUtil;

import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClientWrapper {

	private final OkHttpClient httpClient;

	protected HttpClientWrapper(String username, String password) {
		httpClient = createDefaultOkHttpClient(username, password).build();
	}

	protected HttpClientWrapper(String username, String password, List<Certificate> certificates) throws CertificateException, IOException {
		OkHttpClient.Builder httpClientBuilder = createDefaultOkHttpClient(username, password);

		// The list must not be null; an empty list skips the custom SSL context.
		if (!certificates.isEmpty()) {
		SSLContext sslContext = SslUtil.createSslContextForTrustedCertificates(certificates);
		httpClientBuilder
        .sslSocketFactory(sslContext.getSocketFactory());
		}

		httpClient = httpClientBuilder.build();
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	private OkHttpClient.Builder createDefaultOkHttpClient(String username, String password) {
		return 
				new OkHttpClient.Builder()
				.addInterceptor(new DefaultHeaderInterceptor())
				.authenticator(new BasicAuthenticator(username, password)) // enable basic client side authentication
				.retryOnConnectionFailure(true) // enable retry in case of connection failure
				.connectTimeout(20, TimeUnit.SECONDS);
				
	}
	
	public Call makeAsyncHttpGetCall(URL url) {
		Request request = new Request.Builder().url(url)
				.cacheControl(new CacheControl.Builder().noStore().build())
				.build();
		return getHttpClient().newCall(request);
	}
	
	public Call makeAsyncHttpPostCall(URL url, RequestBody body) {
		Request request = new Request.Builder().url(url)
				.cacheControl(new CacheControl.Builder().noStore().build())
				.post(body)
				.build();
		return getHttpClient().newCall(request);
	}
}
