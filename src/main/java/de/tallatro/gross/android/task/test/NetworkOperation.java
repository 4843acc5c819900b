/*
 * Pairs a running task with the progress dialog shown for it, so both can be stopped together;
 * fields are nulled after use, so repeated cancel or close calls do nothing more.
 */
package de.tallatro.gross.android.task.test;

import android.app.ProgressDialog;

public class NetworkOperation {
//----------------------------------------------------------------------------
	BaseTask<?,?,?> task_;
	ProgressDialog dialog_;
	
	//----------------------------------------------------------------------------
	public NetworkOperation(BaseTask<?,?,?> task, ProgressDialog dialog) {
		task_= task;
		dialog_= dialog;
	}
	
	//----------------------------------------------------------------------------
	public void cancel() {
		if (dialog_!=null) {
			dialog_.cancel();
			dialog_= null; 
		}
		if (task_!=null) {
			task_.cancellate();
			task_= null;
		}		
	}
	
	//----------------------------------------------------------------------------
	public void close() {
		if (dialog_!=null) {
			// dismiss closes the dialog without firing the cancel listener that Dialog.cancel
			// would fire; the following cancel then only stops the task.
			dialog_.dismiss();
			dialog_= null; 
		}
		cancel();
	}
	
	//----------------------------------------------------------------------------
	public ProgressDialog getDialog() {
		return dialog_;
	}
}
