/*
 * Uploads a list of scanned barcode lists one request at a time on the background thread and
 * publishes a Progress for each upload through the callback of BaseTask. Each Progress carries the
 * list's position, the total and any error code. Once the task is cancelled, the remaining lists
 * are skipped and the result reflects only the uploads already made.
 */
package de.tallatro.gross.android.task.test;

import android.util.Log;

import de.tallatro.gross.android.domain.EkanbanScannedBarcodeList;
import de.tallatro.gross.android.http.FalconPortalApiClient;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Posts each barcode list in turn. It returns 0 if every post succeeded or nothing was posted, the
 * status of a failed answer, and -1 if a post could not be sent.
 */
public class PostBarcodelistTask extends BaseTask<List<EkanbanScannedBarcodeList>, PostBarcodelistTask.Progress, Integer> {
	/**
	 * Published once per upload; error and httpCode stay false and 0 on success, and hold the
	 * failing status or -1 otherwise.
	 */
	public static class Progress {
		public final String uuid;
		public final int done;
		public final int count;
		public boolean error;
		public int httpCode;
		public Progress(String uuid, int done, int count) {
			this.uuid= uuid;
			this.done= done;
			this.count= count;
			error= false;
			httpCode= 0;
		}
	}

	//----------------------------------------------------------------------------
	private final String TAG= PostBarcodelistTask.class.getSimpleName();
	private final FalconPortalApiClient apiClient;
	private final ObjectMapper mapper= new ObjectMapper();

	//----------------------------------------------------------------------------
	public PostBarcodelistTask(FalconPortalApiClient apiClient, Callback<Progress, Integer> callback) {
		super(callback);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		this.apiClient= apiClient;
	}

	//----------------------------------------------------------------------------
	@Override protected Integer doInBackground(List<EkanbanScannedBarcodeList>... postData) {
		// Exactly one list must be passed; anything else posts nothing and yields 0.
		if (postData==null || postData.length!=1) {
			return 0;
		} else {
			int httpstatusCode= 0;
			List<EkanbanScannedBarcodeList> ekanbanBarcodelists= postData[0];
			int done= 0;
			int count= ekanbanBarcodelists.size();
			for (EkanbanScannedBarcodeList ekanbanBarcodelist : ekanbanBarcodelists) {
				if (!isCancelled()) {
					String uuid= ekanbanBarcodelist.getUuid();
					// done is raised before use, so three lists report 1 of 3, 2 of 3 and 3 of 3.
					Progress progress= new Progress(uuid, done= done+1, count);
					try {
						Response response = apiClient.postScannedBarcodeList(ekanbanBarcodelist).execute();
						if (!response.isSuccessful()) {
							Log.w(TAG,"the server answered incorrectly on " + response.request().url().toString() + " for transferring a barcode list:" + response.code() + " " + response.message());
							// The failed answer's status is the result, even if later lists succeed.
							httpstatusCode= response.code();
							progress.error= true;
							progress.httpCode= response.code();
						}
						// The response is closed for both a successful and a failed status before
						// progress is published; its body is never read.
						response.close();
						publishProgress(progress);
					} catch (IOException e) {
						// Each failure overwrites the result, so the last one wins: a 500 followed
						// by a failed send returns -1.
						httpstatusCode= -1;
						progress.error= true;
						progress.httpCode= -1;
						publishProgress(progress);
						Log.e(TAG, e.getLocalizedMessage(), e);
					}
				}
			}
			return httpstatusCode;
		}
	}
}
