/*
 * Refreshes a locally known e-kanban container from the server on the background thread.
 * doInBackground checks its arguments, builds the request URL from the current site, the base URI
 * resource, the container code and the device language, fetches it without caching, and parses the
 * JSON body with the mapper inherited from AbstractCallbackTask. Server values are then merged
 * field by field into the passed container, which is returned and handed by the base class to the
 * callback, while any failure yields null instead.
 */
package de.tallatro.gross.android.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.http.HttpClientWrapper;
import de.tallatro.gross.android.http.ResultDisplayer;
import de.tallatro.gross.android.util.UriUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the container data from the server.
 * 
 */
public class FetchEkanbanContainerDetailsTask extends
		AbstractCallbackTask<Object, Void, EkanbanContainer> {

	/**
	 * Tag for the log calls below, carrying the class name.
	 */
	private final String TAG = FetchEkanbanContainerDetailsTask.class.getSimpleName();

	/** Preconfigured HTTP client wrapper. */
	private final HttpClientWrapper httpClient;

	/**
	 * Initializes the download task.
	 * 
	 * @param context
	 *            Application context.
	 * @param httpClient
	 *            Preconfigured HTTP client to use.
	 * @param callback
	 *            Displays the loaded container handed in
	 *            {@link android.os.AsyncTask#onPostExecute(Object)}.
	 */
	public FetchEkanbanContainerDetailsTask(final Context context,
			final HttpClientWrapper httpClient,
			final ResultDisplayer<EkanbanContainer> callback) {
		// The base constructor also creates the JSON mapper with unknown properties ignored, so
		// extra fields in the server reply do not make parsing fail.
		super(context, callback);
		this.httpClient = httpClient;
	}

	@Override
	protected EkanbanContainer doInBackground(final Object... args) {
		// Expects args[0] to be a Bundle holding username and password keys and args[1] the
		// container to refresh; the keys are only checked for presence here, and any other
		// argument shape returns null without sending a request.
		if (args.length > 1 && args[0] != null && args[0] instanceof Bundle
				&& ((Bundle) args[0]).containsKey("username")
				&& ((Bundle) args[0]).containsKey("password")
				&& args[1] != null && args[1] instanceof EkanbanContainer) {
			EkanbanContainer container = (EkanbanContainer) args[1];
			String urlString;
			// Supplies the site prefix of the URL, read anew on each run of the task.
			ApplicationContext applicationContext = ApplicationContext.getInstance();
			try {
				// The URL is site + base_uri string + "/container/" + the percent-encoded code +
				// "?lang=" + the default locale's language, so on a German device it ends with
				// "?lang=de".
				urlString = new StringBuilder()
						.append(applicationContext.getCurrentSite())
						.append(this.getContext().getString(R.string.base_uri))
						.append("/container/")
						.append(UriUtils.encodeUriParameter(container.getCode(), "UTF-8"))
						.append("?lang=")
						.append(Locale.getDefault().getLanguage()).toString();
			} catch (UnsupportedEncodingException e) {
				// Only reached if UTF-8 is reported unsupported; the code is then appended
				// unencoded, so characters such as spaces or slashes go into the path as they are.
				urlString = new StringBuilder()
						.append(applicationContext.getCurrentSite())
						.append(this.getContext().getString(R.string.base_uri) )
						.append("/container/")
						.append(container.getCode())
						.append("?lang=")
						.append(Locale.getDefault().getLanguage()).toString();
			}
			// noStore keeps the reply out of the HTTP cache.
			Request request = new Request.Builder().url(urlString).cacheControl(new CacheControl.Builder().noStore().build()).build();
			try {
				Log.d(TAG, urlString);
				// execute blocks until the reply arrives, which is acceptable here because
				// doInBackground runs off the UI thread.
				Response response = httpClient.getHttpClient().newCall(request).execute();
				// Any network, body or JSON error lands in the catch below; a body that parses to
				// null leaves the container unchanged but it is still returned.
				EkanbanContainer result = getMapper().readValue(
						response.body().byteStream(),
						EkanbanContainer.class);
				// Each field below follows one rule: take the server value when it is non-null and
				// differs from the local one, otherwise keep the local one, so in effect every
				// non-null server value wins and a null never erases local data.
				if (result != null) {
					// For example, local active false and server active true gives true, while
					// server active null keeps false.
					container.setActive(result.getActive() != null && !result.getActive().equals(container.getActive()) ? result.getActive() : container.getActive());
					container.setArt(result.getArt() != null && !result.getArt().equals(container.getArt()) ? result.getArt() : container.getArt());
					// Unlike the other fields the article is copied without a null check, so a
					// reply without an article clears the local one.
					container.setArticle(result.getArticle());
					container.setBranchCode(result.getBranchCode() != null && !result.getBranchCode().equals(container.getBranchCode()) ? result.getBranchCode() : container.getBranchCode());
					container.setCertificate(result.getCertificate() != null && !result.getCertificate().equals(container.getCertificate()) ? result.getCertificate() : container.getCertificate());
					container.setCertificateCode(result.getCertificateCode() != null && !result.getCertificateCode().equals(container.getCertificateCode()) ? result.getCertificateCode() : container.getCertificateCode());
					container.setCharge(result.getCharge() != null && !result.getCharge().equals(container.getCharge()) ? result.getCharge() : container.getCharge());
					// The code may be replaced here even though the URL was built from the old
					// code.
					container.setCode(result.getCode() != null && !result.getCode().equals(container.getCode()) ? result.getCode() : container.getCode());
					container.setConflict(result.getConflict() != null && !result.getConflict().equals(container.getConflict()) ? result.getConflict() : container.getConflict());
					container.setConsumption(result.getConsumption() != null && !result.getConsumption().equals(container.getConsumption()) ? result.getConsumption() : container.getConsumption());
					container.setContainerPlaceCode(result.getContainerPlaceCode() != null && !result.getContainerPlaceCode().equals(container.getContainerPlaceCode()) ? result.getContainerPlaceCode() : container.getContainerPlaceCode());
					container.setContainerType(result.getContainerType() != null && !result.getContainerType().equals(container.getContainerType()) ? result.getContainerType() : container.getContainerType());
					container.setCurrency(result.getCurrency() != null && !result.getCurrency().equals(container.getCurrency()) ? result.getCurrency() : container.getCurrency());
					container.setCustomerContainer(result.getCustomerContainer() != null && !result.getCustomerContainer().equals(container.getCustomerContainer()) ? result.getCustomerContainer() : container.getCustomerContainer());
					container.setCustomerPartNumber(result.getCustomerPartNumber() != null && !result.getCustomerPartNumber().equals(container.getCustomerPartNumber()) ? result.getCustomerPartNumber() : container.getCustomerPartNumber());
					// When the server date equals the local one the local instance is kept;
					// otherwise a non-null server date replaces it.
					container.setDeliveryNoteDate(result.getDeliveryNoteDate() != null && !result.getDeliveryNoteDate().equals(container.getDeliveryNoteDate()) ? result.getDeliveryNoteDate() : container.getDeliveryNoteDate());
					container.setDeliveryNoteNumber(result.getDeliveryNoteNumber() != null && !result.getDeliveryNoteNumber().equals(container.getDeliveryNoteNumber()) ? result.getDeliveryNoteNumber() : container.getDeliveryNoteNumber());
					container.setDeliveryStatus(result.getDeliveryStatus() != null && !result.getDeliveryStatus().equals(container.getDeliveryStatus()) ? result.getDeliveryStatus() : container.getDeliveryStatus());
					container.setDepth(result.getDepth() != null && !result.getDepth().equals(container.getDepth()) ? result.getDepth() : container.getDepth());
					container.setDrawing(result.getDrawing() != null && !result.getDrawing().equals(container.getDrawing()) ? result.getDrawing() : container.getDrawing());
					container.setDrawingCode(result.getDrawingCode() != null && !result.getDrawingCode().equals(container.getDrawingCode()) ? result.getDrawingCode() : container.getDrawingCode());
					// A non-null error from the reply is stored on the container the callback
					// receives, while a missing one leaves any earlier error in place.
					container.setError(result.getError() != null && !result.getError().equals(container.getError()) ? result.getError() : container.getError());
					container.setExpectedDeliveryDate(result.getExpectedDeliveryDate() != null && !result.getExpectedDeliveryDate().equals(container.getExpectedDeliveryDate()) ? result.getExpectedDeliveryDate() : container.getExpectedDeliveryDate());
					container.setFgId(result.getFgId() != null && !result.getFgId().equals(container.getFgId()) ? result.getFgId() : container.getFgId());
					container.setFillingQuantity(result.getFillingQuantity() != null && !result.getFillingQuantity().equals(container.getFillingQuantity()) ? result.getFillingQuantity() : container.getFillingQuantity());
					container.setFractionsDigits(result.getFractionsDigits() != null && !result.getFractionsDigits().equals(container.getFractionsDigits()) ? result.getFractionsDigits() : container.getFractionsDigits());
					container.setHeight(result.getHeight() != null && !result.getHeight().equals(container.getHeight()) ? result.getHeight() : container.getHeight());
					container.setKanbanAlarm(result.getKanbanAlarm() != null && !result.getKanbanAlarm().equals(container.getKanbanAlarm()) ? result.getKanbanAlarm() : container.getKanbanAlarm());
					container.setKanbanAlarmContainer(result.getKanbanAlarmContainer() != null && !result.getKanbanAlarmContainer().equals(container.getKanbanAlarmContainer()) ? result.getKanbanAlarmContainer() : container.getKanbanAlarmContainer());
					container.setKanbanAlarmReach(result.getKanbanAlarmReach() != null && !result.getKanbanAlarmReach().equals(container.getKanbanAlarmReach()) ? result.getKanbanAlarmReach() : container.getKanbanAlarmReach());
					container.setKanbanAlarmStock(result.getKanbanAlarmStock() != null && !result.getKanbanAlarmStock().equals(container.getKanbanAlarmStock()) ? result.getKanbanAlarmStock() : container.getKanbanAlarmStock());
					container.setLastScannedDate(result.getLastScannedDate() != null && !result.getLastScannedDate().equals(container.getLastScannedDate()) ? result.getLastScannedDate() : container.getLastScannedDate());
					container.setLocationCode(result.getLocationCode() != null && !result.getLocationCode().equals(container.getLocationCode()) ? result.getLocationCode() : container.getLocationCode());
					container.setName(result.getName() != null && !result.getName().equals(container.getName()) ? result.getName() : container.getName());
					// Counters such as the scan count are overwritten with the server figure, not
					// added to, e.g. local 3 and server 5 gives 5.
					container.setNumberOfScans(result.getNumberOfScans() != null && !result.getNumberOfScans().equals(container.getNumberOfScans()) ? result.getNumberOfScans() : container.getNumberOfScans());
					container.setObligatory(result.getObligatory() != null && !result.getObligatory().equals(container.getObligatory()) ? result.getObligatory() : container.getObligatory());
					container.setOldContainer(result.getOldContainer() != null && !result.getOldContainer().equals(container.getOldContainer()) ? result.getOldContainer() : container.getOldContainer());
					container.setOrderNumber(result.getOrderNumber() != null && !result.getOrderNumber().equals(container.getOrderNumber()) ? result.getOrderNumber() : container.getOrderNumber());
					container.setOriginalContainerType(result.getOriginalContainerType() != null && !result.getOriginalContainerType().equals(container.getOriginalContainerType()) ? result.getOriginalContainerType() : container.getOriginalContainerType());
					container.setPackaingUnit(result.getPackaingUnit() != null && !result.getPackaingUnit().equals(container.getPackaingUnit()) ? result.getPackaingUnit() : container.getPackaingUnit());
					container.setPicture(result.getPicture() != null && !result.getPicture().equals(container.getPicture()) ? result.getPicture() : container.getPicture());
					container.setPosition(result.getPosition() != null && !result.getPosition().equals(container.getPosition()) ? result.getPosition() : container.getPosition());
					container.setRackNumber(result.getRackNumber() != null && !result.getRackNumber().equals(container.getRackNumber()) ? result.getRackNumber() : container.getRackNumber());
					container.setShelfNumber(result.getShelfNumber() != null && !result.getShelfNumber().equals(container.getShelfNumber()) ? result.getShelfNumber() : container.getShelfNumber());
					container.setContainerPlaceNumber(result.getContainerPlaceNumber() != null && !result.getContainerPlaceNumber().equals(container.getContainerPlaceNumber()) ? result.getContainerPlaceNumber() : container.getContainerPlaceNumber());
					container.setPrice(result.getPrice() != null && !result.getPrice().equals(container.getPrice()) ? result.getPrice() : container.getPrice());
					container.setPriceUnit(result.getPriceUnit() != null && !result.getPriceUnit().equals(container.getPriceUnit()) ? result.getPriceUnit() : container.getPriceUnit());
					container.setQuantityUnit(result.getQuantityUnit() != null && !result.getQuantityUnit().equals(container.getQuantityUnit()) ? result.getQuantityUnit() : container.getQuantityUnit());
					container.setRackCode(result.getRackCode() != null && !result.getRackCode().equals(container.getRackCode()) ? result.getRackCode() : container.getRackCode());
					container.setReachInDays(result.getReachInDays() != null && !result.getReachInDays().equals(container.getReachInDays()) ? result.getReachInDays() : container.getReachInDays());
					container.setShelfCode(result.getShelfCode() != null && !result.getShelfCode().equals(container.getShelfCode()) ? result.getShelfCode() : container.getShelfCode());
					container.setSpecialContainer(result.getSpecialContainer() != null && !result.getSpecialContainer().equals(container.getSpecialContainer()) ? result.getSpecialContainer() : container.getSpecialContainer());
					container.setStickerNumber(result.getStickerNumber() != null && !result.getStickerNumber().equals(container.getStickerNumber()) ? result.getStickerNumber() : container.getStickerNumber());
					container.setStorageCoordinate(result.getStorageCoordinate() != null && !result.getStorageCoordinate().equals(container.getStorageCoordinate()) ? result.getStorageCoordinate() : container.getStorageCoordinate());
					container.setWeight(result.getWeight() != null && !result.getWeight().equals(container.getWeight()) ? result.getWeight() : container.getWeight());
					container.setWithCover(result.getWithCover() != null && !result.getWithCover().equals(container.getWithCover()) ? result.getWithCover() : container.getWithCover());
					container.setWidth(result.getWidth() != null && !result.getWidth().equals(container.getWidth()) ? result.getWidth() : container.getWidth());
					// Set only when the reply parsed to a non-null object, so callers can tell a
					// filled container from one returned unchanged.
					container.setDataLoaded(true);
				}
				// The same instance passed in args[1] is returned, so the caller's object is
				// already updated by the time the callback sees it.
				return container;
			} catch (Exception e) {
				// Errors are only logged; the null returned below is what the callback then
				// receives.
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		}
		// Also the result for rejected arguments, so the callback cannot tell a bad call from a
		// failed request.
		return null;
	}
}
