/*
 * Base for background tasks that reads the current username and password from the application
 * context once, at construction, and forwards the main-thread AsyncTask stages to an optional
 * callback. Callbacks reach the listener only while callback_ is set. Both cancellate and a
 * delivered result clear it, so a listener hears at most one post-execute and nothing after
 * cancelling.
 */
package de.tallatro.gross.android.task.test;

import android.os.AsyncTask;

import de.tallatro.gross.android.ApplicationContext;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	public interface Callback<Progress,Result> {
		public void onTaskPreExecute();
		public void onTaskProgressUpdate(Progress progress);
		public void onTaskPostExecute(Result result);
	}
	

	//----------------------------------------------------------------------------
	private Callback<Progress, Result> callback_;
	private final String username_;
	private final String password_;

	//----------------------------------------------------------------------------
	protected BaseTask(Callback<Progress, Result> callback) {
		// May be null; each forwarding method checks it before use.
		callback_= callback;		
		ApplicationContext applicationContext= ApplicationContext.getInstance();
		username_= applicationContext.getCurrentUsername();
		password_= applicationContext.getCurrentPassword();
	}
	
	//----------------------------------------------------------------------------
	public void cancellate() {
		if (callback_!=null) {
			callback_= null;
			// Passing false lets a running doInBackground go on, so subclasses stop early only by
			// polling isCancelled.
			cancel(false);
		}
	}
	
	//----------------------------------------------------------------------------
	@Override protected void onPreExecute() {
		super.onPreExecute();
		if (callback_!=null) {
			callback_.onTaskPreExecute();
		}
	}
	
	//----------------------------------------------------------------------------
	@Override protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
		// Only the first published value is passed on; a null or empty publish is dropped.
		if (callback_!=null && values!=null && values.length>0) {
			callback_.onTaskProgressUpdate(values[0]);
		}
	}
	
	//----------------------------------------------------------------------------
	@Override protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback_!=null) {
			callback_.onTaskPostExecute(result);
			callback_= null;
		}
	}
}
