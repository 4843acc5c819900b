/*
 * Builds portal URLs from a base URI and turns them into OkHttp calls on the shared
 * HttpClientWrapper. Most endpoints sit under the base URI's path. The about page, container
 * sticker and media picture sit at the server root without it. Lookups by code add the code as a
 * path segment and the device language as a lang query parameter, and every method taking a
 * ResponseMappingCallback enqueues before returning. The returned call lets the caller cancel,
 * which stops the callback from delivering.
 */
package de.tallatro.gross.android.http;

import de.tallatro.gross.android.domain.EkanbanBranch;
import de.tallatro.gross.android.domain.EkanbanConcern;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.domain.EkanbanLocation;
import de.tallatro.gross.android.domain.EkanbanScannedBarcodeList;
import de.tallatro.gross.android.domain.EkanbanUser;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class FalconPortalApiClient implements FalconPortalApi {

	public static final String TAG = FalconPortalApiClient.class.getSimpleName();
	private final HttpClientWrapper httpClient;
	private final URI baseUri;

	public FalconPortalApiClient(HttpClientWrapper httpClient, URI baseUri) {
		super();
		this.httpClient = httpClient;
		this.baseUri = baseUri;
	}

	/**
	 * Creates a HttpUrl builder with scheme, host and port of the base URI
	 * 
	 * @return a HttpUrl builder object without the path of the base URI
	 */
	private HttpUrl.Builder getUrlBuilderBase() {
		// URI.getPort() is -1 when the base URI names no port, so the builder then uses the scheme
		// default, e.g. https gives 443.
		HttpUrl.Builder builder = new HttpUrl.Builder().scheme(this.baseUri.getScheme()).host(this.baseUri.getHost());
		if (this.baseUri.getPort() > 0) {
			builder.port(this.baseUri.getPort());
		}
		return builder;
	}

	private HttpUrl.Builder getUrlBuilderWithPath() {
		return getUrlBuilderBase().encodedPath(this.baseUri.getRawPath());
	}

	@Override
	public Call checkUserCredentials(ResponseMappingCallback<EkanbanUser> handler) {
		//ユーザパスワードのチェック
		URL url = getUrlBuilderWithPath().addEncodedPathSegment("login").build().url();
		Call call = httpClient.makeAsyncHttpGetCall(url);
		call.enqueue(handler);
		return call;
	}

	@Override
	//Webページの参照
	public Call getAboutPageForLanguage(String lang) {
		// lang is put into an already-encoded segment unescaped, e.g. "de" gives
		// /about-android_de.html at the server root.
		URL url = getUrlBuilderBase().addEncodedPathSegment("about-android_" + lang + ".html").build().url();
		return httpClient.makeAsyncHttpGetCall(url);
	}

	@Override
	//未処理のバーコードスキャン結果リストを取得
	public Call getUnhandledBarcodelists(ResponseMappingCallback<UnhandledBarcodeListsResponse> handler) {
		URL url = getUrlBuilderWithPath().addEncodedPathSegment("unhandledbarcodelists").build().url();
		Call call = httpClient.makeAsyncHttpGetCall(url);
		call.enqueue(handler);
		return call;
	}

	@Override
	//工場一個の情報を取得
	public Call getLocationByCode(String code, ResponseMappingCallback<EkanbanLocation> handler) {
		// The literal segment is escaped but code is added as already encoded, so it must be
		// URL-safe; e.g. code A12 with a German locale gives .../location/A12?lang=de.
		URL url = getUrlBuilderWithPath().addPathSegment("location").addEncodedPathSegment(code)
				.addEncodedQueryParameter("lang", Locale.getDefault().getLanguage()).build().url();
		Call call = httpClient.makeAsyncHttpGetCall(url);
		call.enqueue(handler);
		return call;
	}

	@Override
	//指定された工場一個のカンバンにより基づくコンテナの情報を取得
	public Call getContainerByCode(String code, ResponseMappingCallback<EkanbanContainer> handler) {
		URL url = getUrlBuilderWithPath().addPathSegment("container").addEncodedPathSegment(code)
				.addEncodedQueryParameter("lang", Locale.getDefault().getLanguage()).build().url();
		Call call = httpClient.makeAsyncHttpGetCall(url);
		call.enqueue(handler);
		return call;
	}

	@Override
	//指定された工場一個のカンバンにより基づくコンテナの画像情報を取得
	public Call getContainerStickerByCode(String containerCode) {
		// containerCode is taken as an already-encoded query value, at the server root.
		URL url = getUrlBuilderBase().addPathSegment("containerSticker")
				.addEncodedQueryParameter("containerCode", containerCode).build().url();
		return httpClient.makeAsyncHttpGetCall(url);
	}

	@Override
	//指定された部品の画像情報を取得
	public Call getContainerPictureByFileName(String fileName) {
		URL url = getUrlBuilderBase().addPathSegment("media")
				.addEncodedQueryParameter("mediafile", "articleimages/" + fileName).build().url();
		return httpClient.makeAsyncHttpGetCall(url);
	}

	@Override
	//指定されたグループ一個の情報を取得
	public Call getConcernByCode(String code, ResponseMappingCallback<EkanbanConcern> handler) {
		URL url = getUrlBuilderWithPath().addPathSegment("concern").addEncodedPathSegment(code)
				.addEncodedQueryParameter("lang", Locale.getDefault().getLanguage()).build().url();
		Call call = httpClient.makeAsyncHttpGetCall(url);
		call.enqueue(handler);
		return call;
	}

	@Override
	//Eカンバンに登録されたすべてグループを取得
	public Call getConcerns(ResponseMappingCallback<List<EkanbanConcern>> handler) {
		// Unlike the single lookups, no lang parameter is sent.
		URL url = getUrlBuilderWithPath().addPathSegment("concerns").build().url();
		Call call = httpClient.makeAsyncHttpGetCall(url);
		call.enqueue(handler);
		return call;
	}

	@Override
	//支店情報を取得
	public Call getBranchByCode(String branchcode, ResponseMappingCallback<EkanbanBranch> handler) {
		URL url = getUrlBuilderWithPath().addPathSegment("branch").addEncodedPathSegment(branchcode)
				.addEncodedQueryParameter("lang", Locale.getDefault().getLanguage()).build().url();
		Call call = httpClient.makeAsyncHttpGetCall(url);
		call.enqueue(handler);
		return call;
	}

	@Override
	//スキャンしたバーコードリストの登録
	public Call postScannedBarcodeList(EkanbanScannedBarcodeList list) throws IOException {
		URL url = getUrlBuilderWithPath().addPathSegment("transferBarcodeList").build().url();
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// The list is sent as UTF-8 JSON, and the call is returned without being enqueued.
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mapper.writeValueAsString(list));
		return httpClient.makeAsyncHttpPostCall(url, body);
	}

}
