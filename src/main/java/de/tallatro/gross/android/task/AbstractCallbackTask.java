package de.tallatro.gross.android.task;

import android.content.Context;
import android.os.AsyncTask;

import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.activity.DialogController;
import de.tallatro.gross.android.http.ResultDisplayer;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Abstract callback task that displays a progress dialog during http calls. <br>
 * <br>
 * Declare callback to be notified after the AsyncTask.doInBackground(Params...)
 * method finished.
 * 
 * @see android.os.AsyncTask
 * 
 */
public abstract class AbstractCallbackTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	/** Application context. */
	private final Context context;
	/** Callback to be notified before {@link AsyncTask} finished execution. */
	private final ResultDisplayer<Result> callback;
	/** JSON result mapper. */
	private final ObjectMapper mapper;

	/**
	 * Constructs the callback task.
	 * 
	 * @param context
	 *            Application context.
	 * @param callback
	 *            Displays the result handed in
	 *            {@link AsyncTask#onPostExecute(Object)}.
	 */
	public AbstractCallbackTask(Context context, ResultDisplayer<Result> callback) {
		this.context = context;
		this.callback = callback;
		this.mapper = new ObjectMapper();
		// Server fields with no matching property are ignored instead of failing deserialization.
		this.mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@Override
	protected void onPreExecute() {
		// With a null context, or one that is not a DialogController, the task runs without a
		// progress indicator.
		if (context != null && context instanceof DialogController) {
			DialogController activity = (DialogController) context;
			// show the progress indicator
			activity.getHandler().sendEmptyMessage(FalconConstants.SHOW_PROGRESS_DIALOG);
		}
	}

	/**
	 * Runs on the UI thread. The callback also gets null results from failed calls. The indicator
	 * is set idle only after the callback returns, so it stays visible while results are
	 * displayed.
	 */
	@Override
	protected void onPostExecute(Result result) {
		// display content in UI thread.
		if (callback != null) {
			callback.displayHttpCallResult(result);
		}

		// setting the progress indicator to idle
		if (context != null && context instanceof DialogController) {
			DialogController activity = (DialogController) context;
			activity.getHandler().sendEmptyMessage(FalconConstants.DISMISS_PROGRESS_DIALOG);
		}
	}

	public Context getContext() {
		return context;
	}

	public ResultDisplayer<Result> getCallback() {
		return callback;
	}

	public ObjectMapper getMapper() {
		return mapper;
	}
}
